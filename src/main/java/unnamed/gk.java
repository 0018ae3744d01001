package unnamed;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress in the title bar of HTMLViewerActivity (FEATURE_PROGRESS). */
public class gk extends WebChromeClient {
	private final Activity activity;

	public gk(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
	}
}

package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress in the title bar of HTMLViewerActivity (FEATURE_PROGRESS). */
public class PageProgressChromeClient extends WebChromeClient {
	private final Activity activity;

	public PageProgressChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
	}
}

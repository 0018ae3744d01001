/*
 * Shows an HTML page in a full-screen WebView, chosen by the starting intent's data. File URIs
 * that contain "android_asset/" are read from a raw resource. Other file URIs are sent through
 * FileContentProvider, and any other scheme is loaded as is. Every navigation is first offered to
 * SmashrunUploader, and the activity finishes once that accepts the URL. Cookie syncing runs from
 * onResume until onStop.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun.SmashrunUploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;


public class HTMLViewerActivity extends Activity {
	private WebView webView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		CookieSyncManager.createInstance(this);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		webView = new WebView(this);
		setContentView(webView);
		
		webView.setWebChromeClient(new PageProgressChromeClient(this));		
		// the Smashrun sign-in redirects to its redirect URL with the access token
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When the URL is not accepted, returning false lets the WebView load it normally.
				if (!SmashrunUploader.getInstance().setAccessTokenFromURL(url)) return false;
				finish();
				return true;
			}
		});
		
		WebSettings settings=webView.getSettings();
		
		settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(false);
		
		// After a restart, the saved page history is restored instead of reloading the intent.
		if (savedInstanceState!=null)
			webView.restoreState(savedInstanceState);
		else {
			final Intent intent = getIntent();
			
			if (intent.getData() != null) {
				final Uri data = intent.getData();
				
				if ("file".equals(data.getScheme())) {
					// The match must come after index 0, so "/android_asset/About" qualifies
					// because of its leading slash.
					if (data.getPath().indexOf("android_asset/")>0) {
						// asset pages are served from the raw resources instead
						String htmlString = "";
						char[] buff = new char[1024];
						StringWriter writer = new StringWriter();						
						
						String fileName = "";
						String path = data.getPath();
						int pos = path.lastIndexOf('/');
						// The last path segment, lowercased, names the raw resource, so
						// "/android_asset/About" gives "about".
						if(pos > 0) fileName = path.substring(pos+1).toLowerCase();
						
						int id = getResources().getIdentifier(fileName, "raw", "de.alsanor.rungps_uv_pro_full");						
		                InputStream in = getResources().openRawResource(id);
		                InputStreamReader reader = new InputStreamReader(in);						
															
						try {
							int count;
							
							// Copies 1024 characters at a time until read returns -1 at end of
							// stream.
							while ((count = reader.read(buff))>0)
								writer.write(buff, 0, count);						
						} catch (IOException e) {
							Log.e("Run.GPS", "HTMLViewer", e);
						} finally {
							try {
								// Closing in finally releases the resource stream even after a
								// read error; whatever was read is still loaded.
								reader.close();
							} catch (IOException e) {
								Log.e("Run.GPS", "HTMLViewer", e);
							}
						}
						
						htmlString = writer.toString();
		
						// Relative links in the page resolve against this base URL.
						webView.loadDataWithBaseURL("http://www.trackportal.example/", htmlString,
								"text/html", "UTF-8", null);
					}
					else {
						// For a path "/sdcard/a.html" with type "text/html", this gives
						// ".../htmlfileprovider/sdcard/a.html?text/html". The provider opens that
						// path and reports the query as the type. A null intent type becomes the
						// text "null".
						String url="content://de.alsanor.rungps_uv_pro_full.htmlfileprovider"+//$NON-NLS-1$
					data.getEncodedPath()+"?"+intent.getType();//$NON-NLS-1$
						webView.loadUrl(url);
					}
				} else
					webView.loadUrl(intent.getData().toString());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		webView.destroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView state that onCreate restores.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		CookieSyncManager.getInstance().stopSync();
		// Stops any page still loading once the activity is no longer visible.
		webView.stopLoading();
	}
}

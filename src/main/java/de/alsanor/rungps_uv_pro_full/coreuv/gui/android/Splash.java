/*
 * Shows the splash layout with the Run.GPS version and build number. It then schedules a
 * SplashCloser to run after a fixed delay.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import de.alsanor.rungps_uv_pro_full.R;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class Splash extends Activity {
	/**
	 * Delay before SplashCloser runs: 1000 ms, one second.
	 */
	private final int delayMillis= 1000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		((TextView) findViewById(R.id.version)).setText(
			"Run.GPS " + RunGPSBase.version + " build " + RunGPSBase.build
		);

		// The Handler binds to the main thread's looper, so SplashCloser runs on the UI thread
		// with this activity.
		new Handler().postDelayed(new SplashCloser(this), delayMillis);
	}
}

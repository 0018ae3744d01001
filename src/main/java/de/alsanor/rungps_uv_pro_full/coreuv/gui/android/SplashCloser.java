package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import android.app.Activity;

/** Closes the splash screen once its time is up (Splash posts it after one second). */
public class SplashCloser implements Runnable {
	private final Activity activity;

	public SplashCloser(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}

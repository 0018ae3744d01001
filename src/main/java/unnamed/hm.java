package unnamed;

import android.app.Activity;

/** Closes the splash screen once its time is up (Splash posts it after one second). */
public class hm implements Runnable {
	private final Activity activity;

	public hm(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}

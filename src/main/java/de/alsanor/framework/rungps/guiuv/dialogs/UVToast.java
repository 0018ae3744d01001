package de.alsanor.framework.rungps.guiuv.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short native Toast message. show() may be called from any thread.
 */
public class UVToast {
	private static Context ctx;

	public static void setContext(Context paraCtx) {
		ctx = paraCtx;
	}

	public static void show(final String msg) {
		final Context context = ctx;
		if (context == null)
			return; // no context yet: the message is dropped
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}

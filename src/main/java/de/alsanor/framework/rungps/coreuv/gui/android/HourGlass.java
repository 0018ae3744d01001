package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;

/**
 * One shared, non-cancelable spinner dialog. Every change is posted to the UI thread.
 */
public class HourGlass {
	private static Context ctx;
	private static ProgressDialog pd;
	static Integer hourGlassCount = 0;

	public static void setContext(Context paraCtx) {
		ctx = paraCtx;
	}

	public static synchronized void show() {
		HourGlass.show(Trans.t(274));
	}

	/**
	 * While a dialog exists, only its message changes, so repeated show() calls never stack
	 * dialogs.
	 */
	public static void show(final String message) {
		UVGui.GetInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (hourGlassCount) {
					try {
						if (pd != null)
							// re-use, just set new message:
							pd.setMessage(message);
						else {
							pd = new ProgressDialog(ctx);
							pd.setMessage(message);
							pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							// Back cannot close it; only hide() removes it.
							pd.setCancelable(false);
							pd.show();
							hourGlassCount++;
						}
					} catch (Exception ex) {
						if (pd != null && !pd.isShowing())
							pd = null;
						Log.e(ThisApplication.appName, "ProgressDialog.show",
								ex);
					}
				}
			}
		});
	}

	public static synchronized void setMessage(final String message) {
		final String fmessage = message;
		UVGui.GetInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (hourGlassCount) {
					if (pd != null)
						pd.setMessage(fmessage);
				}
			}
		});
	}

	public static synchronized void hide() {
		UVGui.GetInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (hourGlassCount) {
					if (pd != null) {
						// wait (up to 10 seconds) until it is shown, but never on the UI thread
						int c = 0;
						// At most 10 one-second sleeps, then it dismisses whether shown or not.
						// On the UI thread the dialog cannot become shown while sleeping.
						while (pd.isShowing() == false) {
							if (c >= 10 || Looper.myLooper() == Looper.getMainLooper())
								break;
							c++;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
						try {
							pd.dismiss();
						} catch (Throwable t) {
						} // avoid any crash here!
						hourGlassCount--;
					}
					// Cleared even when nothing was showing, so the next show() builds a fresh
					// dialog.
					pd = null;
				}
			}
		});
	}
}

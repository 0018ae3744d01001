/*
 * Shows a message in a dialog with a single OK button that dismisses it. The static show needs a
 * Context set through setContext and posts the dialog's creation to the UI thread through UVGui.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.alsanor.framework.rungps.guiuv.UVGui;

public class MessageBox extends AlertDialog {
	private static Context ctx;

	public static void setContext(Context paraCtx) {
		ctx = paraCtx;
	}

	public MessageBox(Context context) {
		super(context);
		// OK only closes the dialog; no result is reported to anyone.
		setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	public static void show(final CharSequence msg) {
		if (ctx == null)
			return; // no context yet: the message is dropped
		UVGui.GetInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageBox mb = new MessageBox(ctx);
				mb.setMessage(msg);
				mb.show();
			}
		});
	}
}

/*
 * Shows a text-entry dialog on Android and reports the outcome to the listener inherited from
 * UVDialog. setContext must be called before Show, because Show builds the AlertDialog and its
 * EditText from that static Context. Ok sends "id:text" with true, while Cancel or cancelling the
 * dialog sends only the id with false. Paint only clears the canvas, because the native dialog
 * draws itself.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.InputType;
import android.widget.EditText;

import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungpsframework.R;

public class AndroidInputDialog extends UVDialog {
	/**
	 * Shared by every instance, so the last context set is used by all later dialogs.
	 */
	static Context ctx;
	String text;
	String title;
	boolean isPasswordInput;

	public static void setContext(Context paraCtx) {
		ctx = paraCtx;
	}

	public AndroidInputDialog(String id, String title, String text,
			String okButtonText) {
		this(id, title, text, okButtonText, false);
	}

	public AndroidInputDialog(String id, String title, String text,
			String okButtonText, boolean isPasswordInput) {
		// A null initial text becomes an empty string before it is stored and put into the input
		// field.
		if (text == null)
			text = "";
		this.id = id;
		this.text = text;
		this.title = title;
		this.isPasswordInput = isPasswordInput;
		backgroundColor = UVSkin.color("dialogBG");
	}

	@Override
	public void Show() {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx, R.style.CustomDialogTheme);
		b.setTitle(title);
		final EditText input = new EditText(ctx);
		input.setText(text);
		b.setView(input);
		// The password variation masks the typed characters; without the flag the field keeps the
		// default EditText input type.
		if (isPasswordInput)
			input.setInputType(
					InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);

		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// ":" separates id from text in the result, so it is escaped; "a:b" arrives as
				// "id:a&colon;b". Quotes and angle brackets are removed.
				String returnText = input.getText().toString().replace(":", "&colon;").replace("\"", "");
				returnText = returnText.replace("'", "").replace("<", "")
						.replace(">", "");
				if (listener != null)
					listener.DialogExited(id + ":" + returnText, true);
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.DialogExited(id, false);
			}
		});
		b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null)
					listener.DialogExited(id, false);
			}
		});
		b.create().show();
	}

	@Override
	public void Paint(Canvas canvas) {
		Clear(canvas);
	}
}

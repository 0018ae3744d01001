/*
 * Shows a titled dialog that wraps an optional inner panel between two gradient strips, with one
 * or two text buttons at the bottom. SetDimension places the buttons, strips and panel, and Paint
 * draws them in that layout. Touch, scale and key input go to the buttons first and then to the
 * panel. Either button reports the dialog's id to the listener, with ok true only for the first
 * button.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class UV2ButtonDialog extends UVDialog implements UVActionListener {

	Paint textPaint = new Paint();
	protected UVPanel innerPanel;
	protected String title;
	protected UVPictureBox topGradient, bottomGradient;
	protected UVTextButton button1, button2;

	/**
	 * innerPanel is assigned before SetBackgroundColor so that the override below passes the skin
	 * color on to the panel. A null buttonText2 gives a single-button dialog.
	 */
	public UV2ButtonDialog(String id, String title, String buttonText1,
			String buttonText2, UVPanel innerPanel) {
		this.id = id;
		this.title = title;
		this.innerPanel = innerPanel;
		SetBackgroundColor(UVSkin.BG_COLOR);

		topGradient = new UVPictureBox("gr1", false);
		bottomGradient = new UVPictureBox("gr1", false);

		button1 = new UVTextButton(buttonText1);
		button1.SetActionListener(this);
		if (buttonText2 != null)
		{
			button2 = new UVTextButton(buttonText2);
			button2.SetActionListener(this);
		}
		textPaint.setTextSize(UVGui.ScaleFont(UVGui.stdTextSize));
		textPaint.setAntiAlias(true);
	}
	
	/**
	 * A null second text drops the second button, and a non-null one creates the button if it is
	 * missing. A newly created button gets its size and place only at the next SetDimension call.
	 */
	public void SetButtonTexts(String buttonText1, String buttonText2) {
		button1.SetText(buttonText1);
		if (button2 != null)
		{
			if (buttonText2 == null) button2 = null;
			else button2.SetText(buttonText2);
		}
		else {
			if (buttonText2 != null) { 
				button2 = new UVTextButton(buttonText2);
				button2.SetActionListener(this);
			}
		}
	}
	
	public void SetBackgroundColor(int color) {
		super.SetBackgroundColor(color);
		if (innerPanel != null)
			innerPanel.SetBackgroundColor(color);
	}

	/**
	 * Nothing is drawn until SetDimension has given a nonzero size. The panel is drawn first so
	 * that the strips, buttons and title appear on top of it.
	 */
	public void Paint(Canvas c) {
		if (width == 0 || height == 0)
			return;
		synchronized (c) {
			if (innerPanel != null)
				innerPanel.Paint(c);
			topGradient.Paint(c);
			bottomGradient.Paint(c);
			button1.Paint(c);
			if (button2 != null)
				button2.Paint(c);
			textPaint.setColor(Color.WHITE);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// This local height is the text line height from the font metrics, not the dialog
			// height. The title baseline sits that far below the top edge.
			int height = (int) (fm.bottom - fm.top);
			c.drawText(title, UVGui.Scale(3), y + height, textPaint);
		}
	}

	public void SetDimension(int x, int y, int width, int height) {
		super.SetDimension(x, y, width, height);
		// Buttons are 110 by 27 units scaled by UVGui.scale. With width 480 at scale 1, two
		// buttons start at x 2 and 368, and a single button is centered at 185.
		int xButtonWidth = (int) (110.0f * UVGui.scale);
		int xButtonht = (int) (27.0f * UVGui.scale);
		if (button2 != null)
		{
			button1.SetDimension(2, y + height - xButtonht - 2, xButtonWidth, xButtonht);
			button2.SetDimension(width - xButtonWidth - 2, y + height - xButtonht - 2, xButtonWidth, xButtonht);
		}
		else
			button1.SetDimension((width - xButtonWidth) / 2, y + height
					- xButtonht - 2, xButtonWidth, xButtonht);
		topGradient.SetDimension(0, y, width, (int) (24.0f * UVGui.scale));

		bottomGradient.SetDimension(0, y + height
				- (int) (32.0f * UVGui.scale), width,
				(int) (32.0f * UVGui.scale));

		// The panel fills the space left between the 24-unit top strip and the 32-unit bottom
		// strip.
		if (innerPanel != null)
			innerPanel.SetDimension(x, y + topGradient.getHeight(), width,
					height - topGradient.getHeight() - bottomGradient.getHeight());
	}

	/**
	 * Every child sees the press, and the dialog always consumes it.
	 */
	public boolean OnMouseDown(int x, int y) {
		button1.OnMouseDown(x, y);
		if (button2 != null) button2.OnMouseDown(x, y);
		if (innerPanel != null)
			innerPanel.OnMouseDown(x, y);
		return true;
	}

	/**
	 * The panel gets the release only when neither button handled it.
	 */
	public boolean OnMouseUp(int x, int y) {

		if (button1.OnMouseUp(x, y))
			return true;
		if (button2 != null)
			if (button2.OnMouseUp(x, y))
				return true;
		if (innerPanel != null)
			innerPanel.OnMouseUp(x, y);
		return true;
	}

	public boolean OnMouseMove(int x, int y) {
		if (innerPanel != null)
			if (innerPanel.OnMouseMove(x, y))
				return true;
		return false;
	}

	public boolean OnScale(float scaleFactor) {
		if (innerPanel != null)
			if (innerPanel.OnScale(scaleFactor))
				return true;
		return false;
	}

	/**
	 * The menu key acts as the first button. Other keys reach the panel but are reported as
	 * unhandled.
	 */
	public boolean OnKeyUp(char unicodeChar, int keyCode, boolean shiftPressed) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			button1.Click();
			return true;
		}
		if (innerPanel != null)
			innerPanel.OnKeyUp(unicodeChar, keyCode, shiftPressed);
		return false;
	}

	public void UVAction(UVGuiObject object) {
		boolean ok = (object == button1);
		if (listener != null)
			listener.DialogExited(id, ok);
	}
}

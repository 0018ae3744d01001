/*
 * Lets the user type text on an on-screen keyboard and hands the finished text back to the dialog
 * listener. The dialog keeps its own copy of the text and copies it into the text field after each
 * keyboard callback. It registers itself as the keyboard's listener, so the keyboard calls
 * AddCharacter, Backspace, Okay or Cancel in response to the mouse and key events forwarded to it.
 * Okay and Cancel pass "id:text" to the listener, with a flag set to true only for Okay.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.input.UVTextField;
import de.alsanor.framework.rungps.guiuv.keyboard.UVKeyboard;
import de.alsanor.framework.rungps.guiuv.keyboard.UVKeyboardListener;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

/**
 * A text input dialog featuring a software keyboard
 *
 */
public class UVInputDialog extends UVDialog implements UVKeyboardListener
{
	UVTextField textField = new UVTextField("");
	UVKeyboard keyboard;
	String text, title;
	UVPictureBox topGradient = new UVPictureBox("gr1", false);
	Paint paint = new Paint();
	
	public UVInputDialog(
	    String id, 
	    String title, 
	    String text, 
	    String layoutKind)
	{
		// A null text is turned into an empty string so that AddCharacter does not produce "null"
		// followed by the key, and Backspace can read its length.
		if(text == null) text = "";
		this.id = id;
		this.text = text;
		this.title = title;
		SetBackgroundColor(UVSkin.BG_COLOR);
		textField.SetText(text);
		keyboard = new UVKeyboard(layoutKind);
		keyboard.SetKeyboardListener(this);
		paint.setTextSize(UVGui.ScaleFont(15));
		paint.setAntiAlias(true);
	}

	@Override
	public void SetDimension(int x, int y, int width, int height)
	{
		super.SetDimension(x, y, width, height);
		// In landscape the keyboard takes two thirds of the height, in portrait half of it. For
		// example, 480x320 is landscape, so the keyboard is 213 high and starts at y+107.
		boolean landscape = width > height;
		topGradient.SetDimension(0, 0, width, (int)(24 * UVGui.scale));
		if(landscape)
		{
			int keyboardHeight = (height * 2) / 3;
			keyboard.SetDimension(x, y + height - keyboardHeight, 
					width, keyboardHeight);
			// The text field sits one scaled row below the top edge and is exactly that row high,
			// leaving the first row for the title.
			int dy = UVGui.Scale(30);
		    textField.SetDimension(x, y + dy, width, dy);
		}
		else
		{
			int keyboardHeight = height / 2;
			keyboard.SetDimension(x, y + height - keyboardHeight, 
					width, keyboardHeight);
			int dy = UVGui.Scale(30);
			textField.SetDimension(x, y + dy, width, dy);
		}
	}

	@Override
	public void AddCharacter(char keychar)
	{
		text = text + keychar;
		textField.SetText(text);
	}

	@Override
	public void Backspace() 
	{
		// Guards against empty text, where substring(0, -1) would throw.
		if(text.length() > 0)
			text = text.substring(0, text.length() - 1);
		textField.SetText(text);
	}

	@Override
	public void Okay() 
	{
		// Colons in the text become "&colon;" so they cannot be mistaken for the separator after
		// the id. For example, id "name" with text "a:b" is sent as "name:a&colon;b".
		if(listener != null)
		    listener.DialogExited(id + ":" + text.replace(":", "&colon;"), true);
	}

	@Override
	public void Cancel() 
	{
		if(listener != null)
		    listener.DialogExited(id + ":" + text.replace(":", "&colon;"), false);
	}

	@Override
	public void Paint(Canvas c)
	{
		// Nothing is drawn until a non-zero size has been set.
		if(width == 0 || height == 0) return;
		Clear(c);
		topGradient.Paint(c);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics f = paint.getFontMetrics();
		// The full line height from the font metrics puts the title's baseline that far below a
		// 3-unit margin, so the whole title stays inside the dialog.
		int dy = (int) (f.bottom - f.top);
		c.drawText(title, UVGui.Scale(3), UVGui.Scale(3) + dy, paint);
		textField.Paint(c);
		keyboard.Paint(c);
	}

	/**
	 * Mouse and key events go to the keyboard alone, and its return value tells the caller whether
	 * the event was handled.
	 */
	@Override
	public boolean OnMouseDown(int x, int y) 
	{ 
		return keyboard.OnMouseDown(x, y); 
	}
	
	@Override
	public boolean OnMouseUp(int x, int y) 
	{ 
		return keyboard.OnMouseUp(x, y); 
	}
	

	@Override
	public boolean OnKeyUp(char key, int keyCode, boolean systemKey) 
	{
		return keyboard.OnKeyUp(key, keyCode, systemKey);
	}

}

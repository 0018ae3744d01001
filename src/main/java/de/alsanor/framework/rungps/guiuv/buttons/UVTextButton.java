/*
 * Text button that paints a normal or pressed gradient picture box behind a centered label. Mouse
 * down inside marks it pressed. Mouse up clears the pressed look and fires Click if the release is
 * inside, wherever the press began, unless the button is disabled. Font size is derived from the
 * height in SetDimension, so SetFontMultiplier affects the text only from the next SetDimension
 * call.
 */
package de.alsanor.framework.rungps.guiuv.buttons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;

public class UVTextButton extends UVButton
{
	String text = "";
	
	int foreColor = 0xFFffFFff;
	
	int disabledColor = 0xFF888888;

	Paint textPaint = new Paint();

	float fontMultiplier = 0.42f;

	boolean isPressed = false;
	
	boolean enabled = true;
	
	UVPictureBox gradientButton;
	
	UVPictureBox gradientButtonBlack;

	public UVTextButton(String id, String text ) {
		if(id != null) this.id = id;
		this.text = text;
		this.gradientButton = new UVPictureBox("grb2", true);
		this.gradientButtonBlack= new UVPictureBox("grb1black", true);
		
		textPaint.setColor(0xffffffff);
		textPaint.setAntiAlias(true);
	}
	
	public UVTextButton(String text) {
		this(null, text);
		textPaint.setColor(0xffffffff);
		textPaint.setAntiAlias(true);
	}
	
	public void SetBackgroundColor(int bgColor) {
		super.SetBackgroundColor(bgColor);
		if(gradientButton != null) gradientButton.SetBackgroundColor(bgColor);
		if(gradientButtonBlack != null) gradientButtonBlack.SetBackgroundColor(bgColor);
	}
	
	public boolean OnMouseDown(int x, int y) {
		if(! IsWithin(x, y)) return false;
		isPressed = true;
		invalidate();
		return true;
	}
	
	public void SetTextColor(int color) {
		this.foreColor = color;
	}
	
	public void SetFontMultiplier(float value) {
		this.fontMultiplier = value;
	}
	
	public void SetGradient(String normalGradient) {
		gradientButton.SetPicture(normalGradient);
		invalidate();
	}
	
	public void SetGradient(String normalGradient, String pressedGradient) {
		gradientButton.SetPicture(normalGradient);
		gradientButtonBlack.SetPicture(pressedGradient);
		invalidate();
	}
  public void SetText(String text) {
		this.text = text;
		invalidate();
	}
  
  public String GetText() {
	  return text;
  }
  
  public void SetPressed(boolean pressed) {
	boolean d = isPressed != pressed;
	isPressed = pressed;
	if(d)
		invalidate();
  }
  
  public boolean OnMouseUp(int x, int y) {
	  // While disabled, the up event is neither consumed nor turned into a Click.
	  if(! enabled) return false;
	  if(isPressed) {
		  isPressed = false;
		  invalidate();
	  }
	  if(! IsWithin(x, y)) return false;
	  Click();
	  return true;
  }
  
  public void SetEnabled(boolean enabled) {
	  this.enabled = enabled;
	  invalidate();
  }
  
  public void Paint(Canvas canvas) {
	 Paint(canvas, isPressed);
  }

  void Paint(Canvas canvas, boolean pressed) {
		if(width == 0 || height == 0) return;
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);

		if(pressed)  gradientButtonBlack.Paint(canvas);
		else gradientButton.Paint(canvas);
	
		Rect rect = new Rect();
		// Bounds depend on the text size set in SetDimension; text.length() means a null label
		// cannot be painted.
		textPaint.getTextBounds(text, 0, text.length(), rect);
		
		textPaint.setColor(enabled ? foreColor : disabledColor);
		
		int w = rect.width();
	    int h = rect.height();

		// A baseline of y + h + (height - h) / 2 centers the measured text box vertically; for
		// example, height 40 and text height 14 put the baseline 27 below the top.
		canvas.drawText(text, x + (width - w) / 2f, y + h + (height - h) / 2f, textPaint);
		canvas.restore();
  }

  public void SetDimension(int xx, int yy, int ww, int hh) {
	  super.SetDimension(xx, yy, ww, hh);
	  gradientButton.SetDimension(xx, yy, ww, hh);
	  gradientButtonBlack.SetDimension(xx, yy, ww, hh);
	  // Example: height 50 with the default multiplier 0.42 gives an available text height of 21
	  // before font scaling.
	  textPaint.setTextSize(UVGui.ScaleFontAvailHeight((hh * fontMultiplier)));
  }
}

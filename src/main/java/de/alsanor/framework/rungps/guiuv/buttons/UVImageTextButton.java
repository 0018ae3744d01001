/*
 * Button that draws an image with up to two centered text lines beneath it, on a plain background
 * or, while pressed, on a gradient picture box. Mouse down inside and the matching mouse up each
 * flip the pressed state. Click fires only when the release lands inside the bounds. The
 * SetDimension override keeps the gradient box at the button's position and size.
 */
package de.alsanor.framework.rungps.guiuv.buttons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVImageTextButton extends UVButton
{
	final int STD_IMAGE_HEIGHT = 44;
	UVImage image;
	String text1;
	String text2;
	boolean isPressed = false;
	boolean pressStartedInside = false;
	UVPictureBox gradient = new UVPictureBox("grb1", true);
	boolean paintFromDoubleBufferMode = false;
	Paint paint = new Paint();
	int blackColor = UVSkin.color("buttonFG");
	int whiteColor = UVSkin.color("buttonPressedFG");

	public UVImageTextButton(String id, String picture, String text1, String text2) {
		this.image = UVResourceManager.getInstance().GetUVImage(picture, true);
		this.id = id;
		this.text1 = text1;
		this.text2 = text2;
		paint.setAntiAlias(true);
	}
	
	public void SetPaintFromDoubleBufferMode(boolean enable) {
		paintFromDoubleBufferMode = enable;
	}
	
	public void SetPicture(String picture)
	{
		image = UVResourceManager.getInstance().GetUVImage(picture, true);
		invalidate();
	}
	
	public boolean OnMouseDown(int x, int y) {
		if(! IsWithin(x, y)) return false;
		// Down and up each flip isPressed, so a press and release end in the starting
		// state. A release outside still flips back but skips Click.
		pressStartedInside = true;
		isPressed = ! isPressed;
		invalidate();
		return true;
	}
	
	public boolean OnMouseUp(int x, int y) {
		if(! pressStartedInside) return false;
		pressStartedInside = false;
		isPressed = ! isPressed;
		invalidate();
		if(IsWithin(x, y)) Click();
		return true;
	}
	
	public void SetPressed(boolean pressed) {
		SetPressed(pressed, true);
	}
	
	public void SetPressed(boolean pressed, boolean redraw) {
		// d records whether the state really changes, so a redraw is requested only on a real
		// change and only when the caller asks for one.
		boolean d = isPressed != pressed;
		isPressed = pressed;
		if(d && redraw)
			invalidate();
	}

	public void Paint(Canvas canvas)
	{
		if(width == 0 || height == 0) return;
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		
		if(isPressed) gradient.Paint(canvas);
		else {
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}

		int imageHeight, stdTextYSpace;
		if(text1 != null) {
			// With text, the image gets 60% of the height, capped at the scaled standard height.
			// Each text line gets half of the rest, capped at a fifth of the width. Example:
			// height 100 and width 200, with the scaled cap above 60, give image 60 and text space
			// 20.
			imageHeight = height * 6 / 10;
			if(imageHeight > UVGui.Scale(STD_IMAGE_HEIGHT))
				imageHeight = UVGui.Scale(STD_IMAGE_HEIGHT);
			stdTextYSpace = (height - imageHeight) / 2;
			int h = width / 5;
			if(stdTextYSpace > h)
				stdTextYSpace = h;
		}
		else {
			imageHeight = height;
			stdTextYSpace = 1;
		}
		
		if(image != null) {
			// The width is scaled to keep the image's aspect ratio at the computed height, and the
			// image is then centered horizontally; only the clip keeps it inside the button.
			int imageWidth = image.GetWidth() * imageHeight / image.GetHeight();
			int xOff = (width - imageWidth) / 2;
			image.DrawImage(canvas, new Rectangle(x + xOff, y, imageWidth, imageHeight));
		}
		
		if(text1 != null || text2 != null) {
			paint.setColor(isPressed ? whiteColor : blackColor);
			paint.setTextSize(UVGui.ScaleFontAvailHeight(stdTextYSpace * 0.6f));
			Rect rect = new Rect();
			// Line height is measured once from the first line present, and both baselines use it.
			// The second line sits one text space lower than the first.
			String measureText = text1 != null ? text1 : text2;
			paint.getTextBounds(measureText, 0, measureText.length(), rect);
			int textHeight = rect.height();
			int textWidth = rect.width();
			if(text1 != null)
				canvas.drawText(text1, x + (width - textWidth) / 2, y + imageHeight + textHeight, paint);
			if(text2 != null) {
				paint.getTextBounds(text2, 0, text2.length(), rect);
				textWidth = rect.width();
				canvas.drawText(text2, x + (width - textWidth) / 2, y + imageHeight + stdTextYSpace + textHeight, paint);
			}
		}
		
		canvas.restore();
	}
	
	public void SetDimension(int xx, int yy, int ww, int hh) {
		super.SetDimension(xx, yy, ww,  hh);
		gradient.SetDimension(xx, yy, ww, hh);
	}
}

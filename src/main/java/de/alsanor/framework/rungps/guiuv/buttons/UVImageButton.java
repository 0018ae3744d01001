/*
 * Image button that shows a normal image and a pressed image from the resource manager, painting
 * the current one scaled to fit and centered. Mouse down inside shows the pressed image and
 * records the press. Mouse up restores the normal image and fires Click only if the press began
 * inside. Toggle swaps the two images outright, so a toggled-on button shows its pressed image as
 * its resting look.
 */
package de.alsanor.framework.rungps.guiuv.buttons;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVImageButton extends UVButton
{
	UVImage image, imagePressed, currentImage;

	boolean isPressed = false;

	boolean mouseDown = false;

	public UVImageButton() {
	}

	public UVImageButton(String id, String picture, String picturePressed) {
		this.id = id;
		if(picturePressed == null) SetPicture(picture);
		else SetPicture(picture, picturePressed);
	}
	
	public int getImageWidth() {
		if(currentImage != null) return currentImage.GetWidth();
		else return 0;
	}
	
	public int getImageHeight() {
		if(currentImage != null) return currentImage.GetHeight();
		else return 0;
	}

	public void SetPicture(String picture) {
		image = UVResourceManager.getInstance().GetUVImage(picture, true);
		// Without an explicit pressed name, the pressed image is looked up under the picture name
		// with "_p" appended, so "play" gives "play_p".
		imagePressed = UVResourceManager.getInstance().GetUVImage(picture + "_p", true);
		currentImage = image;
		invalidate();
	}

	public void SetPicture(String picture, String picturePressed) {
		image = UVResourceManager.getInstance().GetUVImage(picture, true);
		imagePressed = UVResourceManager.getInstance().GetUVImage(picturePressed, true);
		currentImage = image;
		invalidate();
	}
	
	public boolean IsPressed() {
		synchronized (this) {
			return isPressed;
		}
	}
	
	public void Toggle()
	{
		synchronized(this) {
			isPressed = ! isPressed;
			// After the swap, press feedback shows the former normal image, so a toggled button
			// inverts its look while held.
			UVImage h = imagePressed;
			imagePressed = image;
			image = h;
			currentImage = image;
		}
		invalidate();
	}
	
	public void SetPressed(boolean pressed) {
		if(pressed != isPressed) Toggle();
	}

	public boolean OnMouseDown(int x, int y) {
		if (!IsWithin(x, y)) {
			mouseDown = false;
			return false;
		}
		mouseDown = true;
		currentImage = imagePressed;
		invalidate();
		return true;
	}

	public boolean OnMouseUp(int x, int y) {
		if (currentImage != image) {
			currentImage = image;
			invalidate();
		}
		if (!mouseDown)
			return false;
		mouseDown = false;
		Click();
		return true;
	}

	public void Paint(Canvas canvas)
	{
		if(currentImage == null)
			return;

		int imgWidth = currentImage.GetWidth();
		int imgHeight = currentImage.GetHeight();
		
		// fit the image into the button, keeping its aspect ratio, and center it
		int w, h, xOff = 0, yOff = 0;
		// Example: a 200x100 image in a 100x100 button has ratio 2 > 1, so w = 100, h = 50, yOff =
		// 25.
		if(imgWidth / (double) imgHeight > width / (double) height)
		{
			w = width;
			h = (int) (imgHeight / (imgWidth / (double) width));
			yOff = (height - h) / 2;
		}
		else
		{
			h = height;
			w = (int) (imgWidth / (imgHeight / (double) height));
			xOff = (width - w) / 2;
		}

		currentImage.DrawImage(canvas, new Rectangle(x + xOff, y + yOff, w, h));
	}
}

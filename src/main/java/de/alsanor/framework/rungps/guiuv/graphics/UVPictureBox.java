/*
 * Widget that paints one UVImage stretched over its full bounds. The image comes either from the
 * caller or, by name, from the shared resource manager, and it can be swapped or removed later.
 */
package de.alsanor.framework.rungps.guiuv.graphics;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVPictureBox extends UVGuiObject {

	UVImage image;

	public UVPictureBox(String imageName, boolean keep) {
		this.image = UVResourceManager.getInstance().GetUVImage(imageName, keep);
	}

	public UVPictureBox(UVImage image) {
		this.image = image;
	}

	public void SetPicture(String imageName) {
		// A null name removes the picture, leaving the box blank on the next paint.
		if (imageName == null) {
			image = null;
		} else {
			image = UVResourceManager.getInstance().GetUVImage(imageName, true);
		}
		invalidate();
	}

	@Override
	public void Paint(Canvas canvas) {

		// A box with zero width or height, such as one not yet laid out, draws nothing.
		if (width == 0 || height == 0)
			return;

		if (image != null) {
			image.DrawImage(canvas, new Rectangle(x, y, width, height));
		}
	}

}

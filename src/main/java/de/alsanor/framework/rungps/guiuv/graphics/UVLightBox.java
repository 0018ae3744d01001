/*
 * Panel that shows a list of bitmaps as equal square thumbnails in rows. setBitmaps replaces every
 * child with a picture box. layout runs again after each resize and places the boxes left to
 * right, wrapping to a new row when the next box would pass the panel's width.
 */
package de.alsanor.framework.rungps.guiuv.graphics;

import android.graphics.Bitmap;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;

import java.util.List;

public class UVLightBox extends UVPanel {

	int pictureSize;

	public UVLightBox(int pictureSize) {
		this.pictureSize = pictureSize;
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		// Old thumbnails are dropped first; each bitmap then gets a new picture box, and the grid
		// is laid out at once.
		children.clear();

		for (Bitmap b : bitmaps) {
			UVImage uvImg = new UVImage(b, true);
			UVPictureBox pictureBox = new UVPictureBox(uvImg);
			AddChild(pictureBox);
		}

		layout();
	}

	public void layout() {

		int pictureOffset = UVGui.Scale(2);
		int baseX = 0, baseY = 0;

		for (UVGuiObject child : children) {

			// Example: width 100, pictureSize 30 and offset 2 give columns at 0, 32 and 64; at 96
			// the next box would end at 126, so it wraps.
			if (baseX + pictureSize > width) {
				baseX = 0;
				baseY += pictureSize + pictureOffset;

				// Children left over once the rows run out keep their previous dimension.
				if (baseY + pictureSize > height)
					return; // no space left
			}

			// Child positions are absolute, so the panel's own x and y are added.
			child.SetDimension(x + baseX, y + baseY, pictureSize, pictureSize);

			baseX += pictureSize + pictureOffset;
		}
	}

	@Override
	public void SetDimension(int nx, int ny, int width, int height) {
		super.SetDimension(nx, ny, width, height);
		// Layout runs after super so it uses the new origin and size.
		layout();
	}
}

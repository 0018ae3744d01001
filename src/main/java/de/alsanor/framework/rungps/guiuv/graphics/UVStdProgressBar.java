/*
 * Progress bar that draws a black frame, fills the covered share of its inside with a gradient
 * image and fills the rest with gray. SetProgress stores a clamped percentage and asks the GUI to
 * repaint; Paint turns that percentage into a pixel width.
 */
package de.alsanor.framework.rungps.guiuv.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVStdProgressBar extends UVGuiObject implements UVProgressBar {

	boolean drawBackground = true;
	Paint paint = new Paint();
	/**
	 * Percent in 0..100; it only grows, except that 0 resets it.
	 */
	int progress = 0;
	UVImage gradientImage;

	@Override
	public void SetProgress(int percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;

		// Progress never moves back unless reset: at 40, SetProgress(30) keeps 40, while
		// SetProgress(0) restarts the bar.
		if (percent == 0 || percent > progress)
			progress = percent;

		// A repaint is requested only once the bar has been given a size.
		if (width > 0 && height > 0) {
			UVGui.GetInstance().Refresh();
		}
	}

	public void SetGradientImage(String imageName) {
		this.gradientImage = UVResourceManager.getInstance().GetUVImage(
				imageName, true);
	}

	public void SetDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	public int GetProgress() {
		return progress;
	}

	@Override
	public void Paint(Canvas canvas) {

		if (width == 0 || height == 0)
			return;

		if (gradientImage == null) {
			// Loads a default gradient lazily when none was set; this uses keep false, whereas
			// SetGradientImage uses true.
			gradientImage = UVResourceManager.getInstance().GetUVImage("dbfr",
					false);
		}

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);

		// The inside is the width minus the two frame pixels: width 102 at 25 percent gives 25 px
		// of fill.
		int progressWidth = ((width - 2) * progress) / 100;

		// draw progress
		if (progressWidth > 0 && gradientImage != null) {
			gradientImage.DrawImage(canvas, new Rectangle(
					x + 1, y + 1, progressWidth, height - 2));
		}

		// draw background for rest
		if (drawBackground && progressWidth < width - 2) {

			// The gray area starts right after the fill and ends at the frame's inner edge.
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x + progressWidth + 1, y + 1, x + width - 2, y
					+ height - 2, paint);
		}
	}
}

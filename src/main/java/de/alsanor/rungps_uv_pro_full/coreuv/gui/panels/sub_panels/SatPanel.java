/*
 * Draws a sky plot of the satellites the GPS reports and a row of signal bars beneath it. Paint
 * gets the satellite list from the GPS held by the RunGPSBase singleton. When the fix data is too
 * old it uses an empty list instead. It then makes two passes over the same list: the first places
 * coloured satellite icons on a star background by azimuth and elevation, and the second draws one
 * numbered strength bar per satellite in the strip below the image. Both passes hold the list's
 * lock while they iterate.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.SatDescriptor;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.util.Vector;

public class SatPanel extends UVPanel {

	UVImage starsImage = UVResourceManager.getInstance().GetUVImage("stars",
			false);
	UVImage yellowSat = UVResourceManager.getInstance().GetUVImage(
			"sat4_yellow", true);
	UVImage greenSat = UVResourceManager.getInstance().GetUVImage(
			"sat4_green", true);
	UVImage redSat = UVResourceManager.getInstance().GetUVImage(
			"sat4_red", true);
	Paint whiteTextPaint = new Paint();
	Paint blackTextPaint = new Paint();
	Paint backgroundPaint = new Paint();
	Paint grayPaint = new Paint();
	Paint greenPaint = new Paint();
	float fontHeight = UVGui.ScaleFont(7);

	public SatPanel() {
		SetBackgroundColor(Color.rgb(226, 237, 244));
		whiteTextPaint.setTextSize(fontHeight);
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setColor(Color.WHITE);
		blackTextPaint.setTextSize(fontHeight);
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		// This must stay after the SetBackgroundColor call, because it copies backgroundColor at
		// this point.
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);
		grayPaint.setColor(Color.GRAY);
		greenPaint.setColor(Color.rgb(144, 238, 144));
	}

	@Override
	public void Paint(Canvas canvas) {
		if (width == 0 || height == 0)
			return;
		RunGPSBase runGPSBase = RunGPSBase.getInstance();
		if (runGPSBase == null)
			return;
		GPS gps = runGPSBase.getGPS();
		if (gps == null)
			return;
		Vector<SatDescriptor> satList = null;
		// Stale fix data is shown as no satellites at all, so the star image, the empty strip and
		// its baseline still draw.
		if (gps.GPSInfoIsTooOld())
			satList = new Vector<SatDescriptor>();
		else satList = gps.GetSatellitesInView();
		if (satList == null)
			return;
		// The star image is stretched to the full panel width and keeps its aspect ratio; for
		// example, a 400x300 image in a 200-wide panel gives scaledHeight 150.
		int scaledHeight = width * starsImage.GetHeight()
				/ starsImage.GetWidth();
		starsImage.DrawImage(canvas, new Rectangle(x, y, width, scaledHeight));
		int midX = width >> 1;
		int midY = scaledHeight >> 1;
		int maxR = midX;
		if (midY < midX)
			maxR = midY;
		// The plot radius is the smaller half-dimension minus 4 pixels, which keeps the horizon
		// circle slightly inside the image.
		maxR -= 4;
		// Locking the Vector keeps this iteration from overlapping any other code that
		// synchronizes on the same list.
		synchronized (satList) {
			int satSize = UVGui.Scale(20);
			for (SatDescriptor desc : satList) {
				// Elevation sets the distance from the centre through its cosine: 90 degrees lands
				// at the centre (r = 0) and 0 degrees lands on the horizon circle (r = maxR).
				double r = Math.cos(desc.elevation * Math.PI / 180) * maxR;
				// Azimuth runs clockwise from the top: 0 degrees gives (midX, midY - r) and 90
				// degrees gives (midX + r, midY).
				int p_x = (int) (midX + Math.sin(desc.azimuth * Math.PI
						/ 180.0)
						* r);
				int p_y = (int) (midY - Math.cos(desc.azimuth * Math.PI
						/ 180.0)
						* r);
				// A strength of 0 or less stays red, 1 to 15 turns yellow and anything above 15
				// turns green, because the second test overrides the first.
				UVImage image = redSat;
				if (desc.signalStrength > 0) {
					image = yellowSat;
				}
				if (desc.signalStrength > 15) {
					image = greenSat;
				}

				image.DrawImage(canvas, new Rectangle(x + p_x - (satSize / 2),
						y + p_y - (satSize / 2), satSize, satSize));
				// The number is drawn in white and then in black one pixel right and down, so the
				// black label gets a white edge.
				canvas.drawText("" + (int) desc.numero, x + p_x + 6, y + p_y
						- 9 + fontHeight, whiteTextPaint);
				canvas.drawText("" + (int) desc.numero, x + p_x + 7, y + p_y
						- 8 + fontHeight, blackTextPaint);
			}
		}
		int signalAreaHeight = height - scaledHeight;
		if (signalAreaHeight <= 0)
			return;
		canvas.drawRect(Rectangle.toRect(x, y + scaledHeight, width,
				signalAreaHeight), backgroundPaint);
		// At least 12 columns are reserved, so a few satellites keep narrow slots; for example, 5
		// satellites in a 240-wide panel get 20 pixels each.
		int n = satList.size();
		if (n <= 12)
			n = 12;
		int satWidth = width / n;
		int satWidthHalf = satWidth >> 1;
		int maxStrokeHeight = signalAreaHeight - (int) fontHeight - 5;
		// Bars are measured against a limit of 90 percent of the usable height: strength 50 with
		// maxStrokeHeight 100 gives a 50-pixel green bar under a 40-pixel gray remainder.
		int signalLimit = maxStrokeHeight * 9 / 10;
		int barWidth = width / 20;
		int area_y = height - (int) fontHeight - UVGui.Scale(3);
		canvas.drawLine(x, y + area_y, x + width - 1, y + area_y, blackTextPaint);
		synchronized (satList) {
			int i = 0;
			for (SatDescriptor desc : satList) {
				int satXMid = i * satWidth + satWidthHalf;
				String numStr = "" + (int) desc.numero;
				int xDelta = (int) whiteTextPaint.measureText(numStr) >> 1;
				canvas.drawText(numStr, x + satXMid - xDelta, y + height
						- UVGui.Scale(1), blackTextPaint);
				int signalStrokeHeight = desc.signalStrength * maxStrokeHeight
						/ 100;
				// Once the green height reaches signalLimit, at a strength of about 90 or more, no
				// gray part is drawn.
				if (signalStrokeHeight < signalLimit) {
					canvas.drawRect(Rectangle.toRect(x + satXMid - barWidth / 2,
							y + height - (int) fontHeight - UVGui.Scale(4)
									- signalLimit, barWidth, signalLimit
									- signalStrokeHeight), grayPaint);
				}
				canvas.drawRect(Rectangle.toRect(x + satXMid - barWidth / 2, y
						+ height - (int) fontHeight - UVGui.Scale(4)
						- signalStrokeHeight, barWidth, signalStrokeHeight),
						greenPaint);
				++i;
			}
		}
	}
}

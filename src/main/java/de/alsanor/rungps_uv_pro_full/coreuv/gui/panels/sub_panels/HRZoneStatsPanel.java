/*
 * Draws a five-column bar chart of the share of time spent in each heart-rate zone, taken from the
 * training profile's HeartRateZones, with zones numbered 1 to 5. Each column is scaled against the
 * largest zone percent, so the busiest zone fills the full height. The unfilled top of a column is
 * gray and the filled part uses the zone's own color. The percent label sits below a baseline
 * line, and the first two letters of the zone name are drawn in white near the top.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.heart_rate.HeartRateZones;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class HRZoneStatsPanel extends UVPanel
{
	UVImage starsImage = UVResourceManager.getInstance().GetUVImage("stars", false);
	UVImage yellowSat = UVResourceManager.getInstance().GetUVImage("sat4_yellow", true);
	UVImage greenSat = UVResourceManager.getInstance().GetUVImage("sat4_green", true);
	UVImage redSat = UVResourceManager.getInstance().GetUVImage("sat4_red", true);

	Paint whiteTextPaint = new Paint();
	Paint blackTextPaint = new Paint();
	Paint backgroundPaint = new Paint();
	Paint grayPaint = new Paint();
	Paint greenPaint = new Paint();

	float fontHeight;

	public HRZoneStatsPanel()
	{
		fontHeight = UVGui.ScaleFont(7);
		SetBackgroundColor(Color.rgb(226, 237, 244));

		whiteTextPaint.setTextSize(fontHeight);
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setColor(0xFFFFFFFF);

		blackTextPaint.setTextSize(fontHeight);
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(0xFF000000);

		// This reads the backgroundColor set just above, so the two lines must stay in this order.
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		grayPaint.setColor(Color.GRAY);

		greenPaint.setColor(Color.rgb(144, 238, 144));
	}

	@Override
	public void Paint(Canvas canvas)
	{
		if(width == 0 || height == 0) return;

		RunGPSBase rgb = RunGPSBase.getInstance();
		if(rgb == null) return;

		HeartRateZones hrZones = rgb.getTrainingProfile().getHeartRateZones();

		// For a width of 500, each zone gets a 100 px slot, columns are 75 px wide, and the column
		// centers fall at 50, 150, ..., 450.
		int barWidth = width / 5;
		int leastX = (int)barWidth >> 1;
		// Leaves room for the label row plus a 10% gap at the top. For example, height 200 and
		// font 14 give (200-14-5)*9/10 = 162.
		int maxHeight = (height - (int)fontHeight - 5) * 9 / 10;

		int colWidth = barWidth * 3 / 4;

		int yY = height - (int)fontHeight - UVGui.Scale(3);
		canvas.drawLine(x, y + yY, x + width - 1, y + yY, blackTextPaint);

		int hundredPercentValue = hrZones.getMaxZonePercent();
		// If every zone is at 0%, this keeps the division below from dividing by zero.
		if(hundredPercentValue == 0) hundredPercentValue = 1;

		for(int zone = 0; zone < 5; zone++)
		{
			int xPos = leastX + zone * barWidth;

			int percent = hrZones.getZonePercent(zone + 1);
			String sPercent = String.valueOf(percent) + "%"; //$NON-NLS-1$
			int textWidth = ((int)whiteTextPaint.measureText(sPercent)) >> 1;

			canvas.drawText(sPercent, x + xPos - textWidth, y + height - UVGui.Scale(1), blackTextPaint);

			// With a maximum of 60% and maxHeight 162, a zone at 30% gets 81 px. A zero result is
			// raised to 1 px so every column stays visible.
			int colHeight = percent * maxHeight / hundredPercentValue;
			if(colHeight == 0) colHeight = 1;
		
	    	// The gray part fills the space between the top of a full-height column and the top of
	    	// the colored bar.
	    	if(colHeight < maxHeight)
	    	{
	    		// draw top gray area if not completely filled
		    	canvas.drawRect(Rectangle.toRect(
		    			x + xPos - (colWidth >> 1),
		    			y + (int)height - (int)fontHeight - UVGui.Scale(4) - maxHeight,
		    			colWidth , maxHeight - colHeight),
		    			grayPaint);
	    	}
	    	
	    	// draw area in the zone color
	    	int color = hrZones.getHeartRateZoneColor(zone + 1);
	    	// greenPaint is reused for every zone, recolored each pass with that zone's color.
	    	greenPaint.setColor(color);
	    	canvas.drawRect(Rectangle.toRect(
	    			x + xPos - (colWidth >> 1), 
	    			y + height - (int)fontHeight - UVGui.Scale(4) - colHeight, 
	    			colWidth , colHeight), 
	    			greenPaint);
	    	
	    	String name = hrZones.getHeartRateZoneName(zone + 1);
	    	// Names are cut to two characters so they fit above the narrow columns.
	    	if(name.length() > 2) name = name.substring(0, 2);
			textWidth = ((int)whiteTextPaint.measureText(name)) >> 1;
			canvas.drawText(name, x + xPos - textWidth, y + maxHeight - UVGui.Scale(4), whiteTextPaint);
		}
	}
}

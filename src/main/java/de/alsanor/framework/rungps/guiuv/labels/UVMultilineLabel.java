/*
 * Draws a block of text word-wrapped to the widget width, clipped to its bounds and shifted
 * vertically by an offset so a container can scroll it. The setters only store values. Wrapping,
 * line count and line height are computed during Paint, so GetRealHeight reflects the last paint.
 */
package de.alsanor.framework.rungps.guiuv.labels;

import android.graphics.Canvas;
import android.graphics.Paint;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

public class UVMultilineLabel extends UVGuiObject {

	Paint paint = new Paint();
	String text;
	int foreColor = UVSkin.color("labelFG");
	int offsetY = 0;
	int textHeight = 0;
	int numberOfLines = 0;
	int topMargin = UVGui.Scale(5);
	/**
	 * The default of 999 leaves wrapping effectively unlimited, while a value of 1 also turns
	 * wrapping off and draws the whole text as one line.
	 */
	int maxLines = 999;
	
	public UVMultilineLabel(String text) {
		this.text = text;
		paint.setTextSize(UVGui.ScaleFont(UVGui.stdTextSize));
		paint.setAntiAlias(true);
	}

	public void SetMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void SetTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * Returns 0 until Paint has run once, since both factors are only set there.
	 */
	public int GetRealHeight() {
		return textHeight * numberOfLines;
	}

	public void SetText(String text) {
		this.text = text;
	}

	public String GetText() {
		return text;
	}

	public void SetFontSize(float size) {
		paint.setTextSize(size);
	}

	public void SetForeColor(int foreColor) {
		this.foreColor = foreColor;
	}

	public void SetOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	public void Paint(Canvas canvas) {
		if (width == 0 || height == 0)
			return;
		Clear(canvas);
		if (text == null)
			return;

		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);

		int gap = UVGui.Scale(3);
		int rightBorder = gap + 3;
		// The text is inset on both sides; for example, if Scale(3) gives 3, rightBorder is 6 and
		// a 200-wide label wraps at 188.
		int textWidth = width - 2 * rightBorder;
		Vector<String> lines;
		if (maxLines == 1) {
			lines = new Vector<String>();
			lines.add(text);
		} else
			lines = UVGui.SplitLinesByWidth(textWidth, paint, text);

		numberOfLines = lines.size();
		int xx = x + rightBorder;
		int yy = y + topMargin + offsetY;

		paint.setColor(foreColor);
		Paint.FontMetrics fm = paint.getFontMetrics();
		textHeight = (int) (fm.bottom - fm.top);
		int drawnLines = 0;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i);
			// yy is the baseline and advances before drawing, so the first baseline sits one line
			// height below y + topMargin + offsetY.
			yy += textHeight;
			canvas.drawText(line, xx, yy, paint);
			// A line whose baseline reaches the bottom is still drawn, clipped, before the loop
			// stops.
			if (yy >= y + height)
				break;
			drawnLines++;
			if (drawnLines >= maxLines)
				break;
		}
		canvas.restore();
	}
}

/*
 * Control that edits a number shown between a left and a right arrow image. A tap right of the
 * text's center, key code 22 or a drag to the right raises the value by stepWidth. A tap on the
 * other side, key code 21 or a drag to the left lowers it. Stepping past either end wraps to the
 * other end, while SetValue and SetMinMax clamp. Every change reformats the caption through
 * DecimalFormat and the inherited SetText.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.text.DecimalFormat;

public class UVHorizNumberSelect extends UVHorizImageTextButton {

	String title, suffix;
	float value, minValue, maxValue, stepWidth = 1.0f;
	UVImage image2 = UVResourceManager.getInstance().GetUVImage("selectRight",
			true);
	/**
	 * Offset of the text's center from the left edge; Paint recomputes it and OnMouseUp uses it to
	 * pick the direction.
	 */
	int middleX = 0;
	String formatString = "0";

	public UVHorizNumberSelect(String id, String title, String suffix,
			float value, float minValue, float maxValue) {

		// The base class loads the left arrow as its icon; SetText below fills in the caption.
		super(id, "selectLeft", "");

		this.title = title;
		this.suffix = suffix;
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;

		SetText();
	}

	public void SetStepWidth(float d) {
		stepWidth = d;
	}

	public void SetFormatString(String f) {
		formatString = f;
		SetText();
	}

	/**
	 * Wraps instead of clamping: with range 0..10 and step 1, a click at 10 gives 11, which
	 * becomes 0, and a step down from 0 gives 10.
	 */
	void check() {
		if (value < minValue)
			value = maxValue;
		if (value > maxValue)
			value = minValue;
	}

	@Override
	public void Click() {
		Click(1);
	}
	
	public void Click(int speed) {
		// speed multiplies the step; drags pass the number of steps covered.
		value += stepWidth * speed;
		check();
		SetText();
		invalidate();
		super.Click();
	}

	void ClickLeft() {
		ClickLeft(1);
	}
	
	void ClickLeft(int speed) {
		value -= stepWidth * speed;
		check();
		SetText();
		invalidate();
		// Uses the base Click, so the click handling runs the same way in both directions.
		super.Click();
	}

	void SetText() {
		// With title "Size", suffix " cm", format "0" and value 5.4, the caption reads "Size: 5
		// cm".
		DecimalFormat valueFormat = new DecimalFormat(formatString);
		SetText(title + ": " + valueFormat.format(value) + suffix);
	}

	public float GetValue() {
		return value;
	}

	public void SetMinMax(float minValue, float maxValue) {
		// Tightened bounds pull the current value inside rather than wrapping it.
		this.minValue = minValue;
		if (value < minValue) {
			value = minValue;
			SetText();
		}

		this.maxValue = maxValue;
		if (value > maxValue) {
			value = maxValue;
			SetText();
		}
	}

	public void SetValue(float value) {
		// Clamped, unlike stepping, which wraps.
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
		this.value = value;
		SetText();
	}

	@Override
	public void Paint(Canvas canvas) {

		if (width == 0 || height == 0)
			return;

		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);

		Clear(canvas, isPressed ? darkBlueColor : backgroundColor);

		int picHeight = height - UVGui.Scale(2);
		// Both arrows use the left image's scaled size.
		int picWidth = (image.GetWidth() * picHeight) / image.GetHeight();

		image.DrawImage(canvas, new Rectangle(x, y, picWidth, picHeight));
		int leftIndent = picWidth + UVGui.Scale(3);
		// Room for one arrow on each side is kept free of text.
		int visibleTextWidth = width - leftIndent - leftIndent;

		Rect boundingRect = computeFont(canvas, visibleTextWidth);
		int textWidth = boundingRect.width();
		middleX = textWidth / 2 + leftIndent;

		int tc = isPressed ? backgroundColor : UVSkin.color("horizButtonFG");
		textPaint.setColor(tc);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		int textHeight = (int) (metrics.bottom - metrics.top);

		canvas.drawText(text, x + leftIndent, y + textHeight, textPaint);

		// The right arrow follows just after the text, but it is pulled back if it would pass the
		// right edge.
		leftIndent = leftIndent + (textWidth + UVGui.Scale(3));
		if (leftIndent + picWidth > width) {
			leftIndent = width - picWidth;
		}

		image2.DrawImage(canvas, new Rectangle(x + leftIndent, y,
				picWidth, picHeight));

		// While the control is dragged or pressed, a red marker shows the touch point, or the text
		// center, above a two-tone line along the bottom.
		if (mouseDownX != -1 || isPressed) {

			// This local x shadows the field, so the field is written as this.x in this block.
			int x = mouseDownX != -1 ? mouseDownX : (this.x + middleX);

			textPaint.setColor(Color.RED);
			canvas.drawLine(x, y + height - UVGui.Scale(5), x, y + height,
					textPaint);

			textPaint.setColor(Color.rgb(196, 196, 196));
			canvas.drawLine(this.x, y + height - 2, this.x + width, y + height
					- 2, textPaint);
			textPaint.setColor(Color.rgb(64, 64, 64));
			canvas.drawLine(this.x, y + height - 1, this.x + width, y + height
					- 1, textPaint);
		}

		canvas.restore();
	}

	int mouseDownStartX = -1, mouseDownX = -1;

	@Override
	public boolean OnMouseDown(int mx, int my) {

		if (!IsWithin(mx, my))
			return false;

		mouseDownX = mx;
		mouseDownStartX = mx;
		return true;
	}

	@Override
	public boolean OnMouseMove(int mx, int my) {

		if (mouseDownX != -1) {
			// Moves within 2 px of the starting point are ignored, so taps do not turn into drags.
			if (Math.abs(mx - mouseDownStartX) > 2) {

				int dx = mx - mouseDownX;
				// Integer division truncates toward zero, so a 7 px drag to the left at Scale(2)=2
				// gives -3, which means three steps down.
				int steps = dx / UVGui.Scale(2);
				if (steps != 0) {

					if (steps > 0) {
						// Each Scale(2) px of drag is one step. At 2 px, a 7 px move gives 3
						// steps. Advancing mouseDownX by whole steps keeps the leftover pixel.
						Click(steps);
					} else
						ClickLeft(-steps);

					mouseDownX += steps * UVGui.Scale(2);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean OnMouseUp(int mx, int my) {

		// Releasing ends the drag even when it happens outside the bounds.
		mouseDownX = -1;
		mouseDownStartX = -1;

		boolean b = IsWithin(mx, my);
		if (b) {

			// The release position relative to the text center picks the direction.
			if (mx > x + middleX) {
				Click();
			} else {
				ClickLeft();
			}
		}

		return b;
	}

	@Override
	public boolean OnKeyUp(char character, int keyCode,
			boolean ctrl) {

		switch (keyCode) {
		case 22:
			Click();
			return true;
		case 21:
			ClickLeft();
			return true;
		}

		return false;
	}
	
	@Override
	public void SetPressed(boolean b) {

		// Releasing the pressed state also removes the drag marker.
		if (!b)
			mouseDownX = -1;

		super.SetPressed(b);
	}

}

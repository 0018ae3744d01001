/*
 * Horizontal list-style button. It has an optional icon at the left, then either one line of text
 * whose font shrinks to fit or several wrapped lines. An optional second line or a row of small
 * extra image buttons can sit under the text. Captions wrapped as "<...>" get gradient
 * backgrounds. Mouse down toggles the pressed look, and mouse up fires Click. Before that, mouse
 * up records which extra button, if any, was hit, so click handling can read it through
 * getClickedExtraButtonID.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class UVHorizImageTextButton extends UVButton {

	protected UVImage image;
	protected String text;
	String extraLineText;
	protected boolean isPressed = false;
	/**
	 * Text size for the multi-line mode; the single-line mode sizes its font from the height
	 * instead.
	 */
	float smallTextSize = UVGui.ScaleFont(10.0f);
	int foreColor = UVSkin.color("horizButtonFG");
	int darkBlueColor = UVSkin.color("horizButtonHighlight");

	protected int fontStyle = Typeface.NORMAL;
	protected Paint textPaint = new Paint();
	/**
	 * Share of the button height tried first for the single-line font size; computeFont lowers it
	 * until the text fits.
	 */
	protected float fontMultiplier = 0.5f;
	protected String msg = "Application c";
	/**
	 * Values above 1 select wrapped multi-line text; 1 selects the single-line, auto-sized mode.
	 */
	protected int numberOfLines = 1;
	/**
	 * When set and pressed, a box in the background color is drawn behind the icon.
	 */
	protected boolean onlyHightlightTextArea = false;
	protected int indentPixels = 0;
	protected UVImage gradientImage, gradientImageHighlighted;

	public UVHorizImageTextButton(String id, String imgName, String caption) {

		if (imgName != null)
			this.image = UVResourceManager.getInstance().GetUVImage(imgName,
					true);
		this.id = id;
		this.text = caption;
		SetBackgroundColor(Color.WHITE);

		// A caption such as "<Back>" loses its first and last characters and is trimmed, giving
		// "Back". It also switches the button to two gradient images, one for the normal state and
		// one for the pressed state.
		if (caption.startsWith("<")) {

			this.text = caption.substring(1, caption.length() - 1).trim();
			gradientImage = UVResourceManager.getInstance().GetUVImage(
					"lblueFrag", false);
			gradientImageHighlighted = UVResourceManager.getInstance()
					.GetUVImage("dbfr", false);
		}

		this.textPaint.setAntiAlias(true);
	}

	public void SetIndentPixels(int pixels) {
		indentPixels = pixels;
	}

	public void SetNumberOfLines(int n) {
		numberOfLines = n;
	}

	public void SetOnlyHightlightTextArea(boolean b) {
		onlyHightlightTextArea = b;
	}

	public void SetPicture(String imageName) {
		this.image = UVResourceManager.getInstance().GetUVImage(imageName,
				true);
	}

	public void SetPicture(UVImage image) {
		this.image = image;
	}

	public void SetFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
		Typeface font = Typeface.create(Typeface.DEFAULT, fontStyle);
		textPaint.setTypeface(font);
	}

	public void SetFontMultiplier(float fontMultiplier) {
		this.fontMultiplier = fontMultiplier;
	}

	public void SetExtraLine(String extraLine) {
		this.extraLineText = extraLine;
	}

	public void SetText(String newText) {
		// Unwraps the caption the same way as the constructor, but the background images stay as
		// they were.
		if (newText.startsWith("<"))
			this.text = newText.substring(1, newText.length() - 1).trim();
		else
			this.text = newText;
	}

	public String GetText() {
		return this.text;
	}

	public void SetForeColor(int color) {
		this.foreColor = color;
	}

	@Override
	public boolean OnMouseDown(int mx, int my) {

		if (!IsWithin(mx, my))
			return false;

		// A press on an extra button marks only that button and leaves this button's pressed state
		// alone.
		if (!extraButtons.isEmpty()) {
			for (UVImageButton button : extraButtons) {
				if (button.IsWithin(mx, my)) {
					button.SetPressed(true);
					return true;
				}
			}
		}

		// Toggles rather than sets the pressed state, so a second press with no release in between
		// un-presses the button.
		isPressed = !isPressed;
		invalidate();

		return true;
	}

	@Override
	public boolean OnMouseUp(int mx, int my) {

		if (!IsWithin(mx, my))
			return false;

		// Cleared on every release, so an ID from an earlier extra-button click never carries
		// over.
		extraButtonClickedID = null;

		if (!extraButtons.isEmpty()) {

			for (UVImageButton button : extraButtons) {
				if (button.IsWithin(mx, my)) {
					button.SetPressed(false);
					extraButtonClickedID = button.getID();
					Click();
					return true;
				}
			}
		}

		Click();

		return true;
	}

	@Override
	public void SetPressed(boolean b) {
		// A repaint is requested only when the state actually changes.
		boolean hasChanged = isPressed != b;
		isPressed = b;
		if (hasChanged)
			invalidate();
	}

	@Override
	public void Paint(Canvas canvas) {

		if (width == 0 || height == 0)
			return;

		canvas.save();
		// The clip keeps the icon, text and extra buttons inside the bounds; restore at the end
		// removes it.
		canvas.clipRect(x, y, x + width, y + height);

		// Gradient mode needs both images; otherwise the button gets a solid fill, dark when
		// pressed.
		if (gradientImage != null && gradientImageHighlighted != null)
			(isPressed ? gradientImageHighlighted : gradientImage)
					.DrawImage(canvas, new Rectangle(x, y, width, height));
		else
			Clear(canvas, isPressed ? darkBlueColor : backgroundColor);

		int leftIndent = indentPixels;
		int visibleTextWidth = width;

		if (image != null) {

			int picWidth = 0, picHeight = 0, picTop = 0;

			// Portrait icons fill the height minus Scale(2) and scale their width to match; other
			// icons take that size as their width and are centered vertically. With Scale(2)=2 and
			// height 42, a 20x40 icon is drawn 20x40 at top 0, and a 40x20 icon is drawn 40x20 at
			// top 10.
			if (image.GetWidth() < image.GetHeight()) {

				picHeight = height - UVGui.Scale(2);
				picWidth = (image.GetWidth() * picHeight) / image.GetHeight();
				picTop = 0;

			} else {
				picWidth = height - UVGui.Scale(2);
				picHeight = (image.GetHeight() * picWidth) / image.GetWidth();
				picTop = (height - UVGui.Scale(2) - picHeight) / 2;
			}

			if (this.onlyHightlightTextArea && this.isPressed) {
				textPaint.setColor(backgroundColor);
				textPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(Rectangle.toRect(x + leftIndent + 1, y + 1,
						picWidth + 2, height - 2), textPaint);
			}

			image.DrawImage(canvas, new Rectangle(x + leftIndent, y + picTop,
					picWidth, picHeight));

			// Text always starts one square icon slot over (height plus Scale(2)), whatever the
			// icon's drawn width.
			leftIndent = height + UVGui.Scale(2) + indentPixels;
			visibleTextWidth -= leftIndent;
		}

		if (text != null && text.length() > 0) {

			// Pressed buttons invert the colors, drawing the text in the background color over the
			// dark fill.
			int tc = isPressed ? backgroundColor : foreColor;
			textPaint.setColor(tc);

			textPaint.setTextSize(smallTextSize);

			if (numberOfLines > 1) {

				Paint.FontMetrics metrics = textPaint.getFontMetrics();
				int textHeight = (int) (metrics.bottom - metrics.top), y2 = y;
				Vector<String> lines = UVGui.SplitLinesByWidth(visibleTextWidth,
						textPaint, text);

				int textLeft = x + leftIndent;

				int li = 0;
				for (String line : lines) {
					// y2 is advanced before drawing, so the first baseline sits one full line
					// height below the top.
					canvas.drawText(line, textLeft, y2 += textHeight, textPaint);
					li++;
					// Drawing stops after numberOfLines lines, or once a baseline reaches the
					// bottom edge.
					if (li >= numberOfLines)
						break;
					if (y2 >= y + height)
						break;
				}
			}

			else {

				// Without an icon, leftIndent is just indentPixels, so it is taken off the
				// available width here instead.
				computeFont(canvas, image != null ? visibleTextWidth
						: visibleTextWidth - leftIndent);
				// Text height is approximated by the font size rather than by measured metrics.
				int textHeight = (int) Math.ceil(textPaint.getTextSize());

				// Two-row layout: the caption goes at the top, with either the extra line or the
				// extra buttons below it.
				if ((extraLineText != null && extraLineText.length() != 0)
						|| (!this.extraButtons.isEmpty())) {
					canvas.drawText(text, x + leftIndent, y + textHeight,
							textPaint);
					if (this.extraButtons.isEmpty()) {
						canvas.drawText(extraLineText, x + leftIndent, y
								+ textHeight + textHeight + 1, textPaint);
					} else {

						int bw = UVGui.Scale(8);
						int x2 = x + leftIndent;
						int y2 = y + textHeight + bw;
						// Extra buttons are squares that fill the height left below the caption
						// and a Scale(8) gap. Their side is capped at twice the text height, they
						// sit 4 px apart, and their bounds are reset on every paint.
						int w2 = height - textHeight - bw;

						if (w2 > textHeight * 2)
							w2 = textHeight * 2;

						for (UVImageButton button : this.extraButtons) {
							button.SetDimension(x2, y2, w2, w2);
							button.Paint(canvas);
							x2 += w2 + 4;
						}

					}

				} else {
					// The baseline sits half the free height below one text height: height 40 and
					// text height 20 put it at y+30, so the glyphs span about y+10 to y+30.
					canvas.drawText(text, x + leftIndent, y + textHeight
							+ (height - textHeight) / 2, textPaint);
				}
			}
		}

		canvas.restore();
	}

	protected Rect computeFont(Canvas canvas, int visibleTextWidth) {

		// Starts from height times fontMultiplier, then lowers the multiplier in 0.05 steps while
		// the measured width still exceeds the available width.
		float m = fontMultiplier;
		this.textPaint.setTextSize(UVGui.ScaleFontAvailHeight(height * m));
		Rect boundingRect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), boundingRect);
		double w = Math.ceil(boundingRect.width());

		// make smaller
		while ((int) w > visibleTextWidth) {
			m -= 0.05f;
			// Once the multiplier drops under 0.3, the loop stops with the last size tried, so
			// very long text can still overflow; the clip in Paint cuts it off.
			if (m < 0.3)
				break;
			this.textPaint.setTextSize(UVGui.ScaleFontAvailHeight(height * m));
			textPaint.getTextBounds(text, 0, text.length(), boundingRect);
			w = Math.ceil(boundingRect.width());
		}

		// Returns the text bounds at the final size; UVHorizNumberSelect uses the width to place
		// items after the text.
		textPaint.getTextBounds(text, 0, text.length(), boundingRect);
		return boundingRect;
	}

	/**
	 * Set on mouse up just before Click; it is null when the main area, not an extra button, was
	 * hit.
	 */
	String extraButtonClickedID = null;
	List<UVImageButton> extraButtons = new LinkedList<UVImageButton>();

	public String getClickedExtraButtonID() {
		return this.extraButtonClickedID;
	}

	public void addExtraButton(UVImageButton button) {
		extraButtons.add(button);
	}

	public UVImageButton getExtraButton(int index) {
		// An out-of-range index gives null rather than an exception.
		if (index < 0 || index >= extraButtons.size())
			return null;
		return extraButtons.get(index);
	}

	static boolean checkDone = false;
}

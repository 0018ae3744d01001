/*
 * Wraps a multiline label in a panel with up and down image buttons, so long text can be scrolled
 * by button taps, D-pad keys or dragging on the text. Every scroll path changes offsetY here,
 * clamps it with CheckOffsetY and pushes it to the inner label, which applies it when it next
 * paints. Clamping relies on the inner label's real height, which is only known after that label
 * has painted once.
 */
package de.alsanor.framework.rungps.guiuv.labels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;

public class UVMultilineScrollLabel extends UVPanel implements UVActionListener {
 
	UVMultilineLabel innerLabel = new UVMultilineLabel("");
	UVImageButton upButton;
	UVImageButton downButton;
	/**
	 * Starts at 12 but reaches the inner label only after a scroll or a SetOffsetY call.
	 */
	int offsetY = 12;
	boolean mouseIsDown = false;
	int mouseDownY;

	public UVMultilineScrollLabel(String text) {
	
		SetBackgroundColor(Color.WHITE);
		
		innerLabel.SetText(text);
		innerLabel.SetBackgroundColor(backgroundColor);
		AddChild(innerLabel);
		
		upButton = new UVImageButton();
		upButton.SetPicture("up");
		upButton.SetActionListener(this);
		upButton.SetBackgroundColor(backgroundColor);
		AddChild(upButton);

		downButton = new UVImageButton();
		downButton.SetPicture("down");
		downButton.SetActionListener(this);
		downButton.SetBackgroundColor(backgroundColor);
		AddChild(downButton);
	}

	public void SetText(String text) {
		innerLabel.SetText(text);
	}
	
	public String GetText() {
		return innerLabel.GetText();
	}
	
	public void SetFontSize(float size) {
		innerLabel.SetFontSize(size);
	}
	
	@Override
	public void Paint(Canvas canvas) {
		
		Clear(canvas);

			synchronized (children) {
				
				for (UVGuiObject current : children)
					current.Paint(canvas);
				
			}
	}
	
	public void PaintText(Canvas canvas) {
		innerLabel.Clear(canvas, backgroundColor);
		innerLabel.Paint(canvas);
	}

	@Override
	public void SetDimension(int x, int y, int sx, int sy) {
		super.SetDimension(x, y, sx, sy);
		
		int buttonSize = UVGui.Scale(20);
		int border = UVGui.Scale(2);
		
		// The label gets the full height and the width left of the button column; the buttons sit
		// at the top and bottom of that column, inset by border.
		innerLabel.SetDimension(x, y, sx - 2 * border - buttonSize, sy);
		upButton.SetDimension(x + sx - border - buttonSize, y 
				+ border, buttonSize, buttonSize);
		downButton.SetDimension(x + sx - border - buttonSize, y + sy - border 
				- buttonSize, buttonSize, buttonSize);
	}

	public void SetOffsetY(int offsetY) {
		this.offsetY = offsetY;
		innerLabel.SetOffsetY(offsetY);
	}
	
	void ScrollUp() {
		// Adding half the panel height moves the text down to reveal earlier lines.
		offsetY += height / 2;
		CheckOffsetY();
		innerLabel.SetOffsetY(offsetY);
	}

	void ScrollDown() {
		offsetY -= height / 2;
		CheckOffsetY();
		innerLabel.SetOffsetY(offsetY);
	}

	void CheckOffsetY() {
		// overlay is how far the text extends past the panel, plus 20 scaled units of slack. The
		// lower clamp runs last, so when the text is shorter than the panel the offset ends
		// positive; for example, real height 100, height 200 and Scale(20)=20 give overlay -80 and
		// offset 80.
		int overlay = innerLabel.GetRealHeight() - height + UVGui.Scale(20);
		if(offsetY > 0) 
			offsetY = 0;
		if(offsetY < -overlay)
			offsetY = -overlay;
	}

	@Override
	public void UVAction(UVGuiObject caller) {
		if(caller == upButton)
			ScrollUp();
		if(caller == downButton)
			ScrollDown();
	}

	@Override
	public boolean OnMouseDown(int x, int y) {
		// A press on the text starts a drag and is not passed on to the buttons.
		if(innerLabel.IsWithin(x, y)) {
			mouseIsDown = true;
			mouseDownY = y;
			return true;
		}
		return super.OnMouseDown(x, y);
	}
	
	@Override
	public boolean OnMouseMove(int x, int y) {
		if(mouseIsDown) {
			// The text moves twice as far as the pointer; for example, dragging from y 300 to 310
			// adds 20, and mouseDownY is reset on each move so every step uses only the new
			// distance.
			offsetY -= (mouseDownY - y) * 2;
			CheckOffsetY();
			innerLabel.SetOffsetY(offsetY);
			invalidate();
			mouseDownY = y;
			return true;
		}
		return super.OnMouseMove(x, y);
	}
	
	@Override
	public boolean OnMouseUp(int x, int y) {
		if(mouseIsDown) {
			mouseIsDown = false;
			return true;
		}
		return super.OnMouseUp(x, y);
	}
	
	@Override
	public boolean OnKeyDown(char key, int keyCode,
			boolean isRepeat) {

		if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			ScrollUp();
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			ScrollDown();
			return true;
		}
		return false;
	}
}

/*
 * Horizontal button that toggles a checked flag when clicked or on key codes 21 and 22, and shows
 * the "cb_on" or "cb_off" image to match.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;

public class UVHorizCheckbox extends UVHorizImageTextButton {

	boolean isChecked = false;

	public UVHorizCheckbox(String id, String text) {
		super(id, "cb_off", text);
	}

	public void SetChecked(boolean b) {
		// The image is reloaded and a repaint requested only when the state really changes.
		if (isChecked != b) {
			isChecked = b;
			image = UVResourceManager.getInstance().GetUVImage("cb_" + (b ? "on" : "off"), true);
			invalidate();
		}
	}
	
	public boolean IsChecked() {
		return isChecked;
	}
	
	@Override
	public void Click() {
		boolean b = ! isChecked;
		// The state is flipped before the inherited click handling runs, so that handling already
		// sees the new value.
		SetChecked(b);
		super.Click();
	}
	
	@Override
	public boolean OnKeyUp(char character, int keyCode, boolean ctrl) {

		switch (keyCode) {
		case 21:
		case 22:
			Click();
			return true;
		}

		// Other keys are left unhandled.
		return false;
	}

}

/*
 * Abstract base for clickable GUI objects: subclasses call Click when a press completes, and Click
 * passes the button itself to the registered action listener if one is set.
 */
package de.alsanor.framework.rungps.guiuv.buttons;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;

public abstract class UVButton extends UVGuiObject
{
	protected UVActionListener actionListener;

	public void SetActionListener(UVActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public void Click()
	{
		if(actionListener != null) {
			actionListener.UVAction(this);
		}
	}
	
	public void SetPressed(boolean pressed) {
		//dummy
	}

}

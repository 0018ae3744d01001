/*
 * Base for dialogs. It keeps the listener that receives the result, a link to the parent dialog
 * and a first-paint flag that ResetFirstPaint sets again. Show and ResultReturned do nothing
 * unless a subclass overrides them.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;

public abstract class UVDialog extends UVGuiObject {

	protected UVDialogListener listener;
	protected UVDialog parent;
	protected boolean firstPaint = true;
	
	public void ResetFirstPaint() { firstPaint = true; }
	
	public void SetListener(UVDialogListener listener) {
		this.listener = listener;
	}
	
	public void SetParent(UVDialog parent) {
		this.parent = parent;
	}
	
	public UVDialog GetParent() {
		return parent;
	}
	
	public void Show() { }
	
	public void ResultReturned(String id, String t1, String t2, boolean ok) { }
}

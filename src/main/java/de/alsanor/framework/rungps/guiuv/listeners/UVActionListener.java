/*
 * Callback a widget invokes when activated, passing itself as caller.
 */
package de.alsanor.framework.rungps.guiuv.listeners;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;

public interface UVActionListener {
	void UVAction(UVGuiObject caller);
}

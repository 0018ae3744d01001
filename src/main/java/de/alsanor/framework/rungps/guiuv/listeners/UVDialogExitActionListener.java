/*
 * Callback receiving a dialog's exit command, its confirmation flag and the dialog itself.
 */
package de.alsanor.framework.rungps.guiuv.listeners;

import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;

public interface UVDialogExitActionListener {
	void DialogExitAction(String command, boolean confirm, UVDialog dialog);
}

/*
 * Callback receiving a dialog's exit command and whether it was confirmed.
 */
package de.alsanor.framework.rungps.guiuv.listeners;

public interface UVDialogListener
{
	void DialogExited(String command, boolean confirm);
}

/*
 * Callback for an object that can put a given dialog on screen.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

public interface UVDialogDisplayer {

	void DisplayDialog(UVDialog dlg);
	
}

/*
 * Callbacks the on-screen keyboard uses to deliver characters, deletions, confirmation and
 * cancellation.
 */
package de.alsanor.framework.rungps.guiuv.keyboard;

public interface UVKeyboardListener {
	public void AddCharacter(char c);
	public void Backspace();
	public void Okay();
	public void Cancel();
}

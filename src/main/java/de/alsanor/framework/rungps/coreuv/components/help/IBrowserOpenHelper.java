/*
 * Platform hook that opens an address in a browser, optionally reusing a window.
 */
package de.alsanor.framework.rungps.coreuv.components.help;

public interface IBrowserOpenHelper {
	
	void openBrowser(String addr, boolean reuse);

}

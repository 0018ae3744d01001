/*
 * Opens a web address through one static browser opener that the platform installs first; before
 * that, calls do nothing.
 */
package de.alsanor.framework.rungps.coreuv.components.help;

public class HelpHelper {
	
	static IBrowserOpenHelper boh;

	public static void setBrowserOpenHelper(IBrowserOpenHelper boh) {
		HelpHelper.boh = boh;
	}

      public static void OpenBrowser(String addr, boolean prefersNewTab)
      {
    	if(boh != null) boh.openBrowser(addr, !prefersNewTab);
      }
}

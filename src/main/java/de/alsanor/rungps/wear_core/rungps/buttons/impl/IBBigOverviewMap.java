/*
 * Map button that overrides only the skin and a fixed OSM zoom of 12, leaving value and unit to
 * InfoButtonData.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBBigOverviewMap extends InfoButtonData
{
	public IBBigOverviewMap()
	{
		super("bigOverviewMap", 563);		
	}
	
	public int GetSkin() {return InfoButtonSkin.map; }
	
	public int GetOSMZoom()  { return 12; }
  		
}

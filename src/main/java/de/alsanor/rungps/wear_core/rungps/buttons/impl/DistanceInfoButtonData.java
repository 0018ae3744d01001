/*
 * Base for distance buttons: once the parent constructor has run, it sets the distance foreground
 * colour from the skin, uses the green skin and takes the unit from whatever distance unit
 * FormatUtils currently reports.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class DistanceInfoButtonData extends InfoButtonData
{
	public DistanceInfoButtonData(String id, int titleTextIndex)
	{
		super(id, titleTextIndex);		
		foreColor = UVSkin.color("infoButtonDistanceFG");
	}	

	public String GetUnit() { return FormatUtils.DistanceUnit(); }
	
	public int GetSkin() { return InfoButtonSkin.green; }
	
}

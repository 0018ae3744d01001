/*
 * Base for cadence buttons: once the parent constructor has run, it sets the foreground colour
 * from the skin's cadence colour, and fixes the green skin and a per-minute unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class CadenceInfoButtonData extends InfoButtonData
{

	public CadenceInfoButtonData(String id, int titleTextIndex)
	{
		super(id, titleTextIndex);
		foreColor = UVSkin.color("infoButtonCadenceFG");
	}	
	
	public int GetSkin() { return InfoButtonSkin.green; }
	
	public String GetUnit() { return "/min"; }
}

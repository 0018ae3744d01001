/*
 * Base for heart-rate buttons: it colours the foreground with the skin's heart-rate colour once
 * the parent constructor has run, selects the red skin and asks FormatUtils for the unit;
 * subclasses may override the unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class HeartRateInfoButtonData extends InfoButtonData
{

	public HeartRateInfoButtonData(String id, int titleTextIndex)
	{
		super(id, titleTextIndex);
		foreColor = UVSkin.color("infoButtonHeartRateFG");
	}	

	public int GetSkin() { return InfoButtonSkin.red; }

	public String GetUnit() { return FormatUtils.HeartRateUnit(); }
}

/*
 * Base for distance buttons: green skin, the distance foreground color set after the base
 * constructor runs, and a unit read from FormatUtils.DistanceUnit() on each call. Subclasses
 * supply the value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class DistanceInfoButtonData extends InfoButtonData
{
	public DistanceInfoButtonData(String type, int trIndex)
	{
		super(type, trIndex);
		foreColor = UVSkin.color("infoButtonDistanceFG");
	}

	@Override
	public String GetUnit()
	{
		return FormatUtils.DistanceUnit();
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.green;
	}


}

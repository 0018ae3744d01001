/*
 * Base for cadence buttons: green skin, a fixed "/min" unit and the cadence foreground color,
 * which the constructor sets after super so that it replaces the default value color.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class CadenceInfoButtonData extends InfoButtonData
{
	public CadenceInfoButtonData(String type, int trIndex)
	{
		super(type, trIndex);
		foreColor = UVSkin.color("infoButtonCadenceFG");
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.green;
	}

	@Override
	public String GetUnit()
	{
		return  "/min";
	}

}

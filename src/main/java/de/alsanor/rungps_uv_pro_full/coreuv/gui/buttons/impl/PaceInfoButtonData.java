/*
 * Base for pace buttons, with a red skin and a pace foreground color set after the base
 * constructor. Unlike SpeedInfoButtonData, it defines no unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class PaceInfoButtonData extends InfoButtonData
{
	public PaceInfoButtonData(String name, int nameId)
	{
		super(name, nameId);
		foreColor = UVSkin.color("infoButtonPaceFG");
	}

	@Override
	public int GetSkin() { return InfoButtonSkin.red; }

}

/*
 * Base for speed buttons, with a red skin, a speed foreground color from UVSkin and the unit from
 * FormatUtils.SpeedUnit. Subclasses only need to supply values.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class SpeedInfoButtonData extends InfoButtonData
{
	public SpeedInfoButtonData(String name, int nameId)
	{
		super(name, nameId);
		foreColor = UVSkin.color("infoButtonSpeedFG");
	}
	
	@Override
	public String GetUnit() { return FormatUtils.SpeedUnit(); }

	@Override
	public int GetSkin() { return InfoButtonSkin.red; }
}

/*
 * Base for temperature buttons, with a yellow skin and the unit from FormatUtils.TemperatureUnit.
 * It sets no foreground color of its own, and subclasses supply the value or diagram settings.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class TemperatureInfoButtonData extends InfoButtonData
{
	public TemperatureInfoButtonData(String name, int nameId)
	{
		super(name, nameId);
	}
	
	@Override
	public int GetSkin() { return InfoButtonSkin.yellow; }

	@Override
	public String GetUnit() { return FormatUtils.TemperatureUnit(); }
}

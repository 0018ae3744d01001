/*
 * Base for time-valued buttons, giving them a blue skin and a time foreground color; subclasses
 * supply the value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBTime extends InfoButtonData
{
	public IBTime(String name, int nameId)
	{
		super(name, nameId);
		// Set after super(...) returns, so this color replaces whatever foreColor held after the
		// base constructor.
		foreColor = UVSkin.color("infoButtonTimeFG");
	}

	@Override
	public int GetSkin() { return InfoButtonSkin.blue; }
	
}

/*
 * Map-skinned info button that asks for OSM zoom level 16, which is closer in than the overview
 * map button's level 14.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBMediumMap extends InfoButtonData
{
	public IBMediumMap()
	{
		super("mediumMap", 555);
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.map;
	}

	@Override
	public int GetOSMZoom()
	{
		return 16;
	}
}

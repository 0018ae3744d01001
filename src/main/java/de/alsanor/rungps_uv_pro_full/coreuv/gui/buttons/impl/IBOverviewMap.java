/*
 * Map-skinned info button that asks for OSM zoom level 14, further out than the medium map
 * button's level 16.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBOverviewMap extends InfoButtonData
{
	public IBOverviewMap()
	{
		super("overviewMap", 556);
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.map;
	}

	@Override
	public int GetOSMZoom()
	{
		return 14;
	}
}

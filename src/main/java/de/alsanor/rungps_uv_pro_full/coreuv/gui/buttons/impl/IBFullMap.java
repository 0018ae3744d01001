/*
 * Declares a map button that uses the map skin and reports an OSM zoom of 0 to whatever renders
 * it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBFullMap extends InfoButtonData
{
	public IBFullMap() {
		super("fullMap", 557);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.map;
	}

	/**
	 * Returns a fixed zoom of 0 in place of any zoom InfoButtonData would otherwise provide.
	 */
	@Override
	public int GetOSMZoom() {
		return 0;
	}
}

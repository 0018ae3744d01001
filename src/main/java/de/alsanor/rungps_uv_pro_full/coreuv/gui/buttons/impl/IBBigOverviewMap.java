/*
 * Configures an info button as a map at OSM zoom 12, a wider view than the zoom 18 of the detail
 * map.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBBigOverviewMap extends InfoButtonData {
	public IBBigOverviewMap() {
		super("bigOverviewMap", 563);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.map;
	}

	@Override
	public int GetOSMZoom() {
		return 12;
	}
}

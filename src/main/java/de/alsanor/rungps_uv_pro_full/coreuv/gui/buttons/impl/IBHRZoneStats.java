/*
 * Provides a button whose display is a heart-rate zone statistics panel, created once and then
 * reused.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.HRZoneStatsPanel;

public class IBHRZoneStats extends InfoButtonData
{
	/**
	 * Stays null until GetDisplayPanel is first called.
	 */
	HRZoneStatsPanel panel;
	
	public IBHRZoneStats() {
		super("hrZoneStats", 828);
	}

	/**
	 * The first call builds the panel and each later call returns that same instance.
	 */
	@Override
	public UVPanel GetDisplayPanel() {
		if(panel == null) panel = new HRZoneStatsPanel();
		return panel;
	}
}

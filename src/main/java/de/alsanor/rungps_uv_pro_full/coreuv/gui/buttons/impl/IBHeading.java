/*
 * Provides a button whose display is a heading panel, created once and then reused.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.HeadingPanel;

public class IBHeading extends InfoButtonData
{
	/**
	 * Stays null until GetDisplayPanel is first called.
	 */
	HeadingPanel headingPanel;
	
	public IBHeading() {
		super("heading", 583);
	}

	/**
	 * The first call builds the panel and each later call returns that same instance.
	 */
	@Override
	public UVPanel GetDisplayPanel() {
		if(headingPanel == null) headingPanel = new HeadingPanel();
		return headingPanel;
	}	
}

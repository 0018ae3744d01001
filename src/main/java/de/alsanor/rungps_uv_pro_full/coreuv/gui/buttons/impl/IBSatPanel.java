/*
 * Info button whose purpose is to supply a SatPanel as its detail view, built lazily and reused.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.SatPanel;

public class IBSatPanel extends InfoButtonData
{
	SatPanel satPanel;
	
	public IBSatPanel()
	{
		super("satPanel", 682);
	}

	@Override
	public UVPanel GetDisplayPanel()
	{
		// The panel is created on the first call and cached, so repeated calls return the same
		// SatPanel instance.
		if(satPanel == null) satPanel = new SatPanel();
		return satPanel;
	}
}

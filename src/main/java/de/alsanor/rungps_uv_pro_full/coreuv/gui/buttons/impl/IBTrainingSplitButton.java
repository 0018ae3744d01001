/*
 * Provides a display panel instead of a text value. A SimpleTrainingSplitPanel is created on the
 * first request and kept in a field.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.SimpleTrainingSplitPanel;

public class IBTrainingSplitButton extends InfoButtonData
{
	SimpleTrainingSplitPanel trainingSplitPanel = null;
	
	public IBTrainingSplitButton()
	{
		super("trainingSplitButton", 753);
	}
	
	@Override
	public UVPanel GetDisplayPanel()
	{
		// Because creation is lazy, every later call on this button returns the same panel
		// instance.
		if (trainingSplitPanel == null) trainingSplitPanel = new SimpleTrainingSplitPanel();
		return trainingSplitPanel;
	}
}

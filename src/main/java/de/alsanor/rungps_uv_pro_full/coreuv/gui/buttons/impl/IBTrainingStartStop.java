/*
 * Provides a display panel instead of a text value. A TrainingStartStopPanel is created on the
 * first request and kept in a field.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.TrainingStartStopPanel;

public class IBTrainingStartStop extends InfoButtonData
{
	TrainingStartStopPanel trainingStartStopPanel = null;
	
	public IBTrainingStartStop()
	{
		super("trainingStartStop", 584);
	}
	
	@Override
	public UVPanel GetDisplayPanel()
	{
		// Because creation is lazy, every later call on this button returns the same panel
		// instance.
		if (trainingStartStopPanel == null) trainingStartStopPanel = new TrainingStartStopPanel();
		return trainingStartStopPanel;
	}
}

/*
 * Shows the training profile's average cadence with one decimal, using the inherited "/min" unit
 * and green skin.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBAvgCadence extends CadenceInfoButtonData
{
	public IBAvgCadence()
	{
		super("avgCadence", 653);
	}

	@Override
	public String GetValue()
	{
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().avgCadence);
	}

}

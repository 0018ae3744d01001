/*
 * Shows the training profile's SDNN value through the inherited format0_0 helper, with an empty
 * unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBSDNNInterval extends HeartRateInfoButtonData
{
	public IBSDNNInterval()
	{
		super("SDNNInterval", 749);
	}

	@Override
	public String GetUnit()
	{
		return "";
	}

	@Override
	public String GetValue()
	{
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().sdnn);
	}
}

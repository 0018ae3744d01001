/*
 * Shows the training profile's minimum cadence as a whole number, or a dash placeholder when no
 * value has been set.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMinCadence extends CadenceInfoButtonData
{
	public IBMinCadence()
	{
		super("minCadence", 678);
	}

	@Override
	public String GetValue()
	{
		int minCadence = RunGPSBase.getInstance().getTrainingProfile().minCadence;
		// Integer.MAX_VALUE is treated as "no value" and shown as "- " instead of 2147483647.
		if(minCadence == Integer.MAX_VALUE) return "- ";
		return String.valueOf(minCadence);
	}
}

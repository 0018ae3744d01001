/*
 * Shows the training profile's minimum heart rate as a whole number, or a dash placeholder when no
 * value has been set.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMinHeartRate extends HeartRateInfoButtonData
{
	public IBMinHeartRate()
	{
		super("minHeartRate", 648);
	}

	@Override
	public String GetValue()
	{
		int minHR = RunGPSBase.getInstance().getTrainingProfile().minHeartRate;
		// Integer.MAX_VALUE is treated as "no value" and shown as "- " instead of 2147483647.
		if(minHR == Integer.MAX_VALUE) return "- ";
		return String.valueOf(minHR);
	}    
}

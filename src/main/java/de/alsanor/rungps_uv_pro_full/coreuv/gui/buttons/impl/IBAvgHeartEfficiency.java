/*
 * Shows average speed per heartbeat as avgSpeedTotal times 1000, divided by the average heart rate
 * and by 60, so 12 and 150 give 1.33.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBAvgHeartEfficiency extends HeartRateInfoButtonData
{
	public IBAvgHeartEfficiency()
	{
		super("avgHeartEfficiency", 668);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();

		double avgHR = tp.avgHeartRate;
		// A zero average heart rate shows "- " instead of dividing by zero.
		if(avgHR == 0.0) return "- ";
		return format0_00(tp.avgSpeedTotal * 1000.0 / avgHR / 60.0);
	}

	@Override
	public String GetUnit()
	{
		return  "mpb";
	}

}

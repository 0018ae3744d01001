/*
 * Shows a speed-per-heart-rate ratio: average total speed times 1000, divided by average heart
 * rate and then by 60.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBAvgHeartEfficiency extends HeartRateInfoButtonData
{

	public IBAvgHeartEfficiency() { super("avgHeartEfficiency", 668); }

	public String GetValue()
	{
		RunGPSBase srb = RunGPSBase.getInstance();
		TrainingProfile tp = srb.getTrainingProfile();
		double avgHeartRate = tp.avgHeartRate;
		// A zero average heart rate returns a dash instead of dividing by zero; e.g. speed 12 and
		// rate 150 give 1.333.
		if(avgHeartRate == 0) return "- ";
		return format0_00(tp.avgSpeedTotal * 1000 / avgHeartRate / 60);
	}

	public String GetUnit() { return "mpb"; }
}

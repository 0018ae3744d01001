/*
 * Estimates the number of heartbeats in the current lap from the average heart rate and the lap
 * stopwatch, shown without a unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBNumberOfHeartBeats extends HeartRateInfoButtonData
{
	public IBNumberOfHeartBeats()
	{
		super("numberOfHeartBeats", 646);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// Ticks divided by 1000, multiplied by the average rate and divided by 60; e.g. average
		// 150 with 1,800,000 ticks gives 150*1800/60 = 4500, and the int cast drops any fraction.
		return "" + ((int)(tp.avgHeartRate * (tp.getLapStopWatch().Ticks() / 1000L) / 60.0)); 
	}

	@Override
	public String GetUnit() 
	{
		return ""; 
	}
}

/*
 * Shows the minimum and maximum heart rate of the current interval. GetValue finds the interval
 * from the lap's elapsed seconds and the training distance, and stores its index for GetTitle to
 * show.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBIntervalHeartRate extends HeartRateInfoButtonData
{
	/**
	 * Written only by GetValue, so the title shows the index found on the last successful GetValue
	 * call, or #1 before any.
	 */
	int intervalIndex = 0;

	public IBIntervalHeartRate() {
		super("intervalHeartRate", 666);
	}

	@Override
	public String GetTitle() {
		// The stored index is zero-based, so index 0 is shown as "#1".
		return super.GetTitle() + " #" + (intervalIndex+1);
	}

	@Override
	public String GetValue() {
		IntervalTraining intervalTraining = RunGPSBase.getInstance().GetIntervalTraining();
		// Returns a placeholder when interval training is turned off or the training has neither a
		// total duration nor a total distance, leaving intervalIndex unchanged.
		if (!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled()
				|| (intervalTraining.GetTotalDurationSec() == 0 && intervalTraining.GetTotalDistanceKmOrMi() == 0))
			return "- ";

		TrainingProfile pr = RunGPSBase.getInstance().getTrainingProfile();

		// Lap ticks are divided by 1000 and cast to whole seconds before the lookup.
		intervalIndex = intervalTraining.GetIntervalIndex(
				(int) (pr.getLapStopWatch().Ticks() / 1000),
				pr.trainingDistance);

		Interval interval = intervalTraining.GetInterval(intervalIndex);
		// Joins the two bounds with a hyphen, for example "120-140".
		return String.valueOf(interval.minHeartRate) + "-" + interval.maxHeartRate;
	}
}

/*
 * Shows the minimum and maximum speed of the current interval in an interval training. GetValue
 * finds the interval from the lap's elapsed seconds and the training distance, and stores its
 * index for GetTitle to show.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBIntervalData extends SpeedInfoButtonData
{
	/**
	 * Uses one decimal place, so a min of 10 and a max of 12.5 are shown as "10.0-12.5".
	 */
	DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * Written only by GetValue, so the title shows the index found on the last successful GetValue
	 * call, or #1 before any.
	 */
	int intervalIndex = 0;

	public IBIntervalData() {
		super("intervalData", 611);
	}

	@Override
	public String GetTitle() {
		// The stored index is zero-based, so index 2 is shown as "#3".
		return super.GetTitle() + " #" + (intervalIndex+1);
	}

	@Override
	public String GetValue() {
		IntervalTraining intervalTraining = RunGPSBase.getInstance().GetIntervalTraining();
		// Returns a placeholder when interval training is turned off or the training has neither a
		// total duration nor a total distance, leaving intervalIndex unchanged.
		if (!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled()
				|| (intervalTraining.GetTotalDurationSec() == 0
				&& intervalTraining.GetTotalDistanceKmOrMi() == 0))
			return "- ";

		TrainingProfile pr = RunGPSBase.getInstance().getTrainingProfile();

		// Lap ticks are divided by 1000 and cast to whole seconds before the lookup.
		intervalIndex = intervalTraining.GetIntervalIndex(
				(int) (pr.getLapStopWatch().Ticks() / 1000),
				pr.trainingDistance);

		Interval interval = intervalTraining.GetInterval(intervalIndex);
		return df.format(interval.minSpeed) + "-" + df.format(interval.maxSpeed);
	}
}

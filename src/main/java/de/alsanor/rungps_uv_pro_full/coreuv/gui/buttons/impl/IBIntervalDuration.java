/*
 * Shows the set duration of the current interval in stopwatch format, extending IBTime.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalDuration extends IBTime 
{
	public IBIntervalDuration() {
		super("intervalDuration", 587);
	}

	@Override
	public String GetValue() {
		final IntervalTraining intervalTraining = RunGPSBase.getInstance().GetIntervalTraining();
		// Returns a time placeholder when interval training is turned off or the training has no
		// total duration.
		if (!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled()
				|| intervalTraining.GetTotalDurationSec() == 0)
			return "--:--";

		TrainingProfile pr = RunGPSBase.getInstance().getTrainingProfile();
		// This holds the interval's durationSec, not a countdown, despite the variable name.
		int remaining = intervalTraining.GetInterval(intervalTraining.GetIntervalIndex(
				(int) (pr.getLapStopWatch().Ticks() / 1000),
				pr.trainingDistance)).durationSec;

		// Multiplying by 1000L gives milliseconds in long arithmetic, so 90 s becomes 90000 ms
		// before formatting.
		return FormatUtils.FormatTimeStopWatch(remaining * 1000L);
	}
}

package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

/**
 * Shows the distance of the current interval with two decimals, finding the interval from the
 * lap's elapsed seconds and the training distance.
 */
public class IBIntervalDistance extends DistanceInfoButtonData 
{
	/**
	 * Two decimal places, so a distance of 1.5 is shown as "1.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	public IBIntervalDistance() {
		super("intervalDistance", 609);
	}

	@Override
	public String GetValue() {
		IntervalTraining intervalTraining = RunGPSBase.getInstance().GetIntervalTraining();
		// Only the total distance is checked here, not the enabled flag or the total duration that
		// the other interval buttons check.
		if (intervalTraining.GetTotalDistanceKmOrMi() == 0) return "- ";

		TrainingProfile pr = RunGPSBase.getInstance().getTrainingProfile();

		// The index is computed on each call and not stored, because this button's title does not
		// show it.
		Interval interval = intervalTraining.GetInterval(
				intervalTraining.GetIntervalIndex(
						(int) (pr.getLapStopWatch().Ticks() / 1000),
						pr.trainingDistance));

		return df.format(interval.distanceKmOrMi);
	}
}

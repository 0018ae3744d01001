/*
 * Shows the speed range of the current interval as min-max with one decimal each. The button title
 * is numbered with that interval.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBIntervalData extends SpeedInfoButtonData {
	public IBIntervalData() {
		super("intervalData", 611);
	}

	DecimalFormat df = new DecimalFormat("0.0");

	/**
	 * GetValue updates this field, so the title shows the interval found by the last GetValue
	 * call. It starts at 0, which the title shows as #1.
	 */
	int intervalIndex = 0;

	@Override
    public String GetTitle() {
		return super.GetTitle() + " #" + (intervalIndex +1);
	}

	@Override
    public String GetValue() {
        String s;
		IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
		// A dash is shown when interval training is off, or when the plan has neither a total
		// duration nor a total distance.
		if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled()
				|| (it.GetTotalDurationSec() == 0 && it.GetTotalDistanceKmOrMi() == 0))
			s = "- ";
		else {
			TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
			// The interval is looked up from the elapsed seconds on the lap stopwatch and the
			// training distance.
			intervalIndex = it.GetIntervalIndex((int)(tp.getLapStopWatch().Ticks()/1000), tp.trainingDistance);
			Interval itv = it.GetInterval(intervalIndex);
            s = df.format(itv.minSpeed) + "-" + df.format(itv.maxSpeed);
		}
		return s;
	}
}

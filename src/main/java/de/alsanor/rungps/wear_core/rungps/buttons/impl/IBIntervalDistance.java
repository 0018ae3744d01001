/*
 * Shows the distance of the interval the user is currently in, formatted with two decimals.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBIntervalDistance extends DistanceInfoButtonData {
	public IBIntervalDistance() {
		super("intervalDistance", 609);
	}
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
    public String GetValue() {
        String s;
		IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
		// Unlike IBIntervalData, only the total distance is checked here, and the
		// interval-training setting is not consulted.
		if(it.GetTotalDistanceKmOrMi() == 0)
			s = "- ";
		else {
			TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
			// The interval is found from the elapsed seconds on the lap stopwatch and the training
			// distance.
			int i = it.GetIntervalIndex((int)(tp.getLapStopWatch().Ticks()/1000), tp.trainingDistance);
			Interval itv = it.GetInterval(i);
            s = df.format(itv.distanceKmOrMi);
		}
		return s;
	}
}

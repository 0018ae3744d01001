/*
 * Shows the "min-max" heart-rate range of the current interval and puts that interval's 1-based
 * number in the title. GetValue updates intervalIndex, so GetTitle shows the number found by the
 * latest GetValue call, or #1 before any call.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBIntervalHeartRate extends HeartRateInfoButtonData {
	
	/**
	 * Zero-based interval index that GetValue writes and GetTitle reads.
	 */
	int intervalIndex = 0;

 public IBIntervalHeartRate()
 {
  super("intervalHeartRate", 666);
 }
 
 public String GetTitle()
 {
	 return super.GetTitle() + " #" + (intervalIndex + 1);
 }

 public String GetValue() {
  String s;
  IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
  if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
    (it.GetTotalDurationSec() == 0 && it.GetTotalDistanceKmOrMi() == 0))
   s = "- ";
  else
  {
   TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
   intervalIndex = it.GetIntervalIndex((int)(tp.getLapStopWatch()
     .Ticks() / 1000), tp.trainingDistance);
   Interval itv = it.GetInterval(intervalIndex);
   s = itv.minHeartRate + "-" + itv.maxHeartRate;
  }
  return s;
 }
}

/*
 * Shows the distance left in the current interval, divided by 1000 before FormatDistance, so 1250
 * is passed as 1.25. It shows "- " when the plan has no total distance.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalRemainingDistance extends DistanceInfoButtonData {

 public IBIntervalRemainingDistance()
 {
  super("intervalRemainingDistance", 610);
 }

 public String GetValue() {
  String s;
  IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
  // This check does not look at whether interval training is enabled in the configuration.
  if(it.GetTotalDistanceKmOrMi() == 0)
   s = "- ";
  else
  {
   TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
   int i = it.GetIntervalIndex((int)(tp.getLapStopWatch()
     .Ticks() / 1000), tp.trainingDistance);
   it.GetInterval(i);
   s = FormatUtils.FormatDistance(((double)it.GetIntervalRemainingDistanceM()) / 1000);
  }
  return s;
 }
}

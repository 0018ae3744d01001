/*
 * Shows the planned length of the interval that the lap stopwatch is currently in, as a stopwatch
 * time. It shows "--:--" when interval training is disabled in the configuration or the plan has
 * no total duration.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalDuration extends IBTime {

 public IBIntervalDuration()
 {
  super("intervalDuration", 587);
 }

 public String GetValue() {
  String s;
  IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
  if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
    (it.GetTotalDurationSec() == 0))
   s = "--:--";
  else
  {
   TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
   // Elapsed lap ticks are divided by 1000 and truncated before the interval lookup, so 95400
   // becomes 95.
   int i = it.GetIntervalIndex((int)(tp.getLapStopWatch()
     .Ticks() / 1000), tp.trainingDistance);
   Interval itv = it.GetInterval(i);
   // durationSec is widened to long before it is multiplied by 1000, so a duration of 90 becomes
   // 90000 without any int overflow.
   s = FormatUtils.FormatTimeStopWatch((long)itv.durationSec * 1000);
  }
  return s;
 }
  
}

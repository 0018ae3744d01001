/*
 * Shows the time left in the current interval as a stopwatch string, or "--:--" when interval
 * training is disabled or the plan has no total duration. It reads the remaining time directly,
 * with no interval index lookup.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalRemainingTime extends IBTime {

 public IBIntervalRemainingTime()
 {
  super("intervalRemainingTime", 588);
 }

 public String GetValue() {
  String s;
  IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
  if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
    (it.GetTotalDurationSec() == 0))
   s = "--:--";
  else
  {
   s = FormatUtils.FormatTimeStopWatch((long)it.GetIntervalRemainingTime() * 1000);
  }
  return s;
 }
}

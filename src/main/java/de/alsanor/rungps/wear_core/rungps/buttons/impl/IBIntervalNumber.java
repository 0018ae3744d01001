/*
 * Shows the current interval's position as "n / total", so index 2 of five intervals gives "3 /
 * 5". It shows "0 / 0" when interval training is disabled or the plan has neither duration nor
 * distance.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBIntervalNumber extends InfoButtonData {

 public IBIntervalNumber() {
	super("intervalNumber", 589);
}

public String GetValue() {
  String s;
  IntervalTraining it = RunGPSBase.getInstance().GetIntervalTraining();
  if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
    (it.GetTotalDurationSec() == 0 && it.GetTotalDistanceKmOrMi() == 0))
   s = "0 / 0";
  else
  {
   TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
   int i = it.GetIntervalIndex((int)(tp.getLapStopWatch()
     .Ticks() / 1000), tp.trainingDistance);
   // The zero-based index is shifted by one for display.
   s = (i + 1) + " / " + it.GetIntervals().size();
  }
  return s;
 }

}

/*
 * Shows the selected lap's average pace over active time, computed as 60 divided by the active
 * average speed, so a speed of 12 gives a pace of 5.0.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgPaceActive extends PaceInfoButtonData {

 public IBLapAvgPaceActive() {
	super("lapAvgPaceActive", 356);
}

public String GetValue() {
  double pace = 60.0 /
    RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).getAvgSpeedActive();
  return FormatUtils.FormatPace(pace);
 }
}

/*
 * Shows the selected lap's average pace over total time, computed as 60 divided by the total
 * average speed, so a speed of 10 gives a pace of 6.0.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgPaceTotal extends PaceInfoButtonData {

 public IBLapAvgPaceTotal() {
	super("lapAvgPaceTotal", 357);
}

public String GetValue() {
  double pace = 60.0 /
    RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).getAvgSpeedTotal();
  return FormatUtils.FormatPace(pace);
 }

}

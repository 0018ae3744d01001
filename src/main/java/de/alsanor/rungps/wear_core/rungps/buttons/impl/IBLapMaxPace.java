/*
 * Shows the selected lap's fastest pace, computed as 60 divided by its maximum speed, so a
 * maxSpeed of 15 gives 4.0.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxPace extends PaceInfoButtonData {

 public IBLapMaxPace() {
	super("lapMaxPace", 355);
}

public String GetValue() {
  double pace = 60.0 /
    RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).maxSpeed;
  return FormatUtils.FormatPace(pace);
 }

}

/*
 * Shows the selected lap's minimum heart rate as a plain integer. It shows "- " when the stored
 * value is still Integer.MAX_VALUE, which the code treats as having no value.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBLapMinHeartRate extends HeartRateInfoButtonData {

 public IBLapMinHeartRate() {
	super("lapMinHeartRate", 650);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  int minHeartRate = tp.GetLap(selectedLap).minHeartRate;
  return minHeartRate == Integer.MAX_VALUE ? "- " : minHeartRate + "";
 }
}

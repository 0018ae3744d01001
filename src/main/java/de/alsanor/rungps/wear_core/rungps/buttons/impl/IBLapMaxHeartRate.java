/*
 * Shows the selected lap's maximum heart rate as a plain integer. It shows "- " when the stored
 * value is still Integer.MIN_VALUE, which the code treats as having no value.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBLapMaxHeartRate extends HeartRateInfoButtonData {

 public IBLapMaxHeartRate() {
	super("lapMaxHeartRate", 651);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  int maxHeartRate = tp.GetLap(selectedLap).maxHeartRate;
  return maxHeartRate == Integer.MIN_VALUE ? "- " : maxHeartRate + "";
 }
}

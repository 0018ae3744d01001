/*
 * Shows the selected lap's maximum cadence as a plain integer. It shows "- " when the stored value
 * is still Integer.MIN_VALUE, which the code treats as no value.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBLapMaxCadence extends CadenceInfoButtonData {

 public IBLapMaxCadence() {
	super("lapMaxCadence", 681);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  int maxCadence = tp.GetLap(selectedLap).maxCadence;
  return maxCadence == Integer.MIN_VALUE ? "- " : maxCadence + "";
 }
}

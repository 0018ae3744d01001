/*
 * Shows the selected lap's minimum cadence as a plain integer. It shows "- " when the stored value
 * is still Integer.MAX_VALUE, which the code treats as no value.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBLapMinCadence extends CadenceInfoButtonData {

 public IBLapMinCadence() {
	super("lapMinCadence", 680);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  int minCadence = tp.GetLap(selectedLap).minCadence;
  return minCadence == Integer.MAX_VALUE ? "- " : minCadence + "";
 }
}

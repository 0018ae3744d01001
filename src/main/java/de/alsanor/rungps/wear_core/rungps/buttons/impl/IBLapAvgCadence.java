/*
 * Shows the average cadence of the lap chosen by the inherited selectedLap field, formatted
 * through the inherited format0_0 helper.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBLapAvgCadence extends CadenceInfoButtonData {

 public IBLapAvgCadence() {
	super("lapAvgCadence", 654);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  return format0_0(tp.GetLap(selectedLap).avgCadence);
 }
}

/*
 * Shows the maximum cadence of the whole training profile as a plain integer, or "- " while the
 * value is still the Integer.MIN_VALUE placeholder.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBMaxCadence extends CadenceInfoButtonData {

 public IBMaxCadence() {
	super("maxCadence", 679);
}

public String GetValue() {
  TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
  int maxCadence = tp.maxCadence;
  return maxCadence == Integer.MIN_VALUE ? "- " : maxCadence + "";
 }
}

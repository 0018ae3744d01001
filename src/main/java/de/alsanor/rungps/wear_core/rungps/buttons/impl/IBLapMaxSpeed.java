/*
 * Shows the maximum speed of the lap chosen by the inherited selectedLap field, formatted by
 * FormatSpeed.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxSpeed extends SpeedInfoButtonData {

 public IBLapMaxSpeed() {
	super("lapMaxSpeed", 364);
}

public String GetValue() {
	return FormatUtils.FormatSpeed(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).maxSpeed);
}

}

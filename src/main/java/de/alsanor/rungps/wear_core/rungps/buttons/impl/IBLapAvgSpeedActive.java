/*
 * Shows the average speed over active time of the lap chosen by the inherited selectedLap field,
 * formatted by FormatSpeed.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgSpeedActive extends SpeedInfoButtonData {

 public IBLapAvgSpeedActive() {
	super("lapAvgSpeedActive", 362);
}

public String GetValue() {
	return FormatUtils.FormatSpeed(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).getAvgSpeedActive());
}

}

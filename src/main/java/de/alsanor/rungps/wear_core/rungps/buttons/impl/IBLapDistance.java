/*
 * Shows the selected lap's distance, divided by 1000.0 before FormatDistance, so a lapDistance of
 * 2500 is passed as 2.5.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapDistance extends DistanceInfoButtonData {

 public IBLapDistance() {
	super("lapDistance", 366);
}

public String GetValue() {
	return FormatUtils.FormatDistance(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).lapDistance / 1000.0);
}

}

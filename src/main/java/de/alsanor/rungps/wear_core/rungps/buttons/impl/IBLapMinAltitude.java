/*
 * Shows the lowest altitude of the lap chosen by the inherited selectedLap field, formatted by
 * FormatAltitude.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMinAltitude extends AltitudeInfoButtonData {

 public IBLapMinAltitude() {
	super("lapMinAltitude", 379);
}

public String GetValue() {
	return FormatUtils.FormatAltitude(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).minAltitude);
}

}

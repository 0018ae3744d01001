/*
 * Shows the upward elevation total of the lap chosen by the inherited selectedLap field, formatted
 * by FormatAltitude.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAscent extends AltitudeInfoButtonData {

 public IBLapAscent() {
	super("lapAscent", 380);
}

public String GetValue() {
	return FormatUtils.FormatAltitude(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).elevationUp);
}

}

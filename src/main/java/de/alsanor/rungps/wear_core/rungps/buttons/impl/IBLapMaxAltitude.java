/*
 * Shows the highest altitude of the lap chosen by the inherited selectedLap field, formatted by
 * FormatAltitude.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxAltitude extends AltitudeInfoButtonData {

 public IBLapMaxAltitude() {
	super("lapMaxAltitude", 378);
}

public String GetValue() {
	return FormatUtils.FormatAltitude(RunGPSBase.getInstance()
			.getTrainingProfile().GetLap(selectedLap).maxAltitude);
}

}

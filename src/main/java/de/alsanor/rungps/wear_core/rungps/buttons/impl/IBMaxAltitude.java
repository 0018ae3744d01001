/*
 * Shows the highest altitude of the whole training profile rather than a single lap, formatted by
 * FormatAltitude.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxAltitude extends AltitudeInfoButtonData {
	
	public IBMaxAltitude()
	{
		super("maxAltitude", 234);
	}

	public String GetValue() {
		return FormatUtils.FormatAltitude(RunGPSBase.getInstance().getTrainingProfile().maxAltitude);
	}

}

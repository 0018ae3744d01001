/*
 * Shows the altitude of the current training entry's position, so both the number and the
 * inherited altitude unit are produced by FormatUtils.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAltitude extends AltitudeInfoButtonData
{
	public IBAltitude() { super("altitude", 25); }
	
	public String GetValue()
	{
		double altitude = RunGPSBase.getInstance().getTrainingProfile()
				.getCurrentTrainingEntry().position.altitude;
		return FormatUtils.FormatAltitude(altitude);
	}
}

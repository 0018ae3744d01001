/*
 * Shows barometric altitude from the air pressure provider, formatted by FormatUtils like the GPS
 * altitude button, whereas the air pressure button prints raw millibar.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBBarometricAltitude extends AltitudeInfoButtonData
{
	public IBBarometricAltitude() { super("barometricAltitude", 687); }

	public String GetValue()
	{
		double altitude = RunGPSBase.getInstance().GetAirPressureProvider()
				.GetCurrentBarometricAltitude();
		return FormatUtils.FormatAltitude(altitude);
	}
}

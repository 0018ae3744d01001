/*
 * Shows the current air pressure from the air pressure provider, inheriting from the altitude base
 * but overriding its unit with a fixed millibar label.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBAirPressure extends AltitudeInfoButtonData
{
	public IBAirPressure() { super("airPressure", 688); }
	
	public String GetValue()
	{
		double pressure = RunGPSBase.getInstance().GetAirPressureProvider()
				.GetCurrentAirPressure();
		return format0_00(pressure);
	}
	
	public String GetUnit()
	{
		return "mbar";
	}
}

/*
 * Shows the current air pressure rounded to two decimal places by format0_00 and replaces the
 * inherited altitude unit with a fixed "mbar".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBAirPressure extends AltitudeInfoButtonData
{

	public IBAirPressure()
	{
		super("airPressure", 688);
	}

	@Override
	public String GetValue()
	{
		return format0_00(RunGPSBase.getInstance().GetAirPressureProvider().GetCurrentAirPressure());
	}

	@Override
	public String GetUnit()
	{
		return "mbar"; // mmHG = torr!
	}

}

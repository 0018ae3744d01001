/*
 * Shows the temperature provider's current reading with exactly one decimal, e.g. 21 as "21.0".
 * The skin and unit come from TemperatureInfoButtonData.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBTemperature extends TemperatureInfoButtonData
{
	static final DecimalFormat df = new DecimalFormat("0.0");
	
	public IBTemperature()
	{
		super("temperature", 642);
	}
	
	@Override
	public String GetValue()
	{
		return df.format(RunGPSBase.getInstance().GetTemperatureProvider().GetCurrentTemperature());
	}
}

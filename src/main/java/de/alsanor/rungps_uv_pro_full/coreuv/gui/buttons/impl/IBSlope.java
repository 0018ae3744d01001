/*
 * Shows the current GPS slope with one decimal and a percent unit, on top of
 * AltitudeInfoButtonData.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBSlope extends AltitudeInfoButtonData
{
	/**
	 * Shared by all instances; the pattern "0.0" always prints one decimal, so a slope of 7 shows
	 * as "7.0".
	 */
	static final DecimalFormat df = new DecimalFormat("0.0");
	
	public IBSlope()
	{
		super("slope", 718);
	}

	@Override
	public String GetUnit() { return "%"; }

	@Override
	public String GetValue()
	{
		return df.format(RunGPSBase.getInstance().getGPS().GetGPSInfo().slope);
	}
}

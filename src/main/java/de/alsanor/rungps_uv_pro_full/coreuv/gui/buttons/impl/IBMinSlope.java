/*
 * Shows the training profile's minimum slope with one decimal place and a fixed percent unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBMinSlope extends AltitudeInfoButtonData
{
	/**
	 * One formatter shared by every instance; the pattern 0.0 always prints one decimal, so -4.27
	 * is shown as -4.3.
	 */
	static final DecimalFormat df = new DecimalFormat("0.0");
	
	public IBMinSlope()
	{
		super("minSlope", 719);
	}

	@Override
	public String GetUnit()
	{
		return "%";
	}
	
	@Override
	public String GetValue()
	{
		return df.format(RunGPSBase.getInstance().getTrainingProfile().minSlope);
	}
}

/*
 * Shows the training profile's maximum temperature with one decimal place; the unit is not
 * overridden, so it comes from the temperature button base class.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBMaxTemperature extends TemperatureInfoButtonData
{
	/**
	 * One formatter shared by every instance; the pattern 0.0 always prints exactly one decimal,
	 * so 21.47 is shown as 21.5 and 20 as 20.0.
	 */
	static final DecimalFormat df = new DecimalFormat("0.0");
	
	public IBMaxTemperature()
	{
		super("maxTemperature", 665);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		return df.format(tp.maxTemperature);
	}
}

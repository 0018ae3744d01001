/*
 * Shows the training profile's average temperature with exactly one decimal place through a
 * DecimalFormat shared by all instances, e.g. 21.47 prints as 21.5.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBAvgTemperature extends TemperatureInfoButtonData
{

	public IBAvgTemperature() { super("avgTemperature", 663); }

	final static DecimalFormat df = new DecimalFormat("0.0");

	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		return df.format(tp.avgTemperature);
	}
}

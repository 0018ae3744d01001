/*
 * Shows the training profile's average NN interval through format0_0, using the heart-rate base's
 * skin and colour but overriding its unit with ms.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBAvgNNInterval extends HeartRateInfoButtonData
{

	public IBAvgNNInterval() { super("avgNNInterval", 747); }

	public String GetUnit() { return "ms"; }

	public String GetValue()
	{
		RunGPSBase srb = RunGPSBase.getInstance();
		TrainingProfile tp = srb.getTrainingProfile();
		return format0_0(tp.avgNNIntervalMS);
	}
}

/*
 * Shows the training profile's average heart rate through the inherited format0_0 helper, with the
 * red skin and unit from the heart-rate base.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBAvgHeartRate extends HeartRateInfoButtonData
{
	public IBAvgHeartRate() { super("avgHeartRate", 645); }
	
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile(); 
		return format0_0(tp.avgHeartRate);  
	}
}

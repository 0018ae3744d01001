/*
 * Shows the training profile's average cadence through the inherited format0_0 helper, with the
 * green skin and per-minute unit from the cadence base.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBAvgCadence extends CadenceInfoButtonData
{
	public IBAvgCadence() { super("avgCadence", 653); }
	
	public String GetValue() 
	{ 
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		return format0_0(tp.avgCadence);
	}	
}

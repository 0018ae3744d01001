package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAltitudeGain extends AltitudeInfoButtonData
{
	public IBAltitudeGain() { super("altitudeGain", 784); }
		
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		TrainingEntry firstTE = tp.getFirstRecordedPositionTrainingEntry();
		String altitudeStr;
		// With no recorded position yet, this shows a plain "0" without formatting. Otherwise it
		// is the current altitude minus the first recorded altitude, in that order.
		if (firstTE == null)
			altitudeStr = "0";
		else
			altitudeStr = FormatUtils.FormatAltitude(tp.getCurrentTrainingEntry().position.altitude - 
				firstTE.position.altitude);
						
		return altitudeStr;
	}
}

/*
 * Shows altitude gained as the current altitude minus the altitude at the first recorded position,
 * so 412 minus 380 gives 32 before formatting.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAltitudeGain extends AltitudeInfoButtonData
{
	public IBAltitudeGain()
	{
		super("altitudeGain", 784);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		TrainingEntry firstEntry = tp.getFirstRecordedPositionTrainingEntry();
		// With no recorded position yet, a plain "0" is returned and FormatAltitude is bypassed.
		if(firstEntry == null) return "0";
		return FormatUtils.FormatAltitude(tp.getCurrentTrainingEntry().position.altitude -
				firstEntry.position.altitude);
	}

}

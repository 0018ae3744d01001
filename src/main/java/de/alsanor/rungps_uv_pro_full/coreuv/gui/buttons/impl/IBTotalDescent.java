/*
 * Shows the elevation computer's accumulated downward elevation from the shared training profile.
 * The value is formatted by FormatUtils.FormatAltitude and re-read on every call.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBTotalDescent extends AltitudeInfoButtonData
{
	public IBTotalDescent()
	{
		super("totalDescent", 236);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile trainingProfile = RunGPSBase.getInstance().getTrainingProfile();
		return FormatUtils.FormatAltitude(
				trainingProfile.getElevationComputer().elevationDown);
	}
}

/*
 * Shows the current training entry's speed formatted by FormatUtils. It also drives an analog
 * pointer with that speed relative to the profile's maximum speed. Both values are read fresh from
 * the shared training profile on each call.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBSpeed extends SpeedInfoButtonData
{
	public IBSpeed()
	{
		super("speed", 63);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance().getTrainingProfile()
				.getCurrentTrainingEntry().speed);
	}
	
	@Override
	public double GetAnalogPointerValue()
	{
		TrainingProfile trainingProfile = RunGPSBase.getInstance().getTrainingProfile();
		// The pointer position is the current speed divided by the profile's maxSpeed.
		return trainingProfile.getCurrentTrainingEntry().speed / trainingProfile.maxSpeed;
	}	
}

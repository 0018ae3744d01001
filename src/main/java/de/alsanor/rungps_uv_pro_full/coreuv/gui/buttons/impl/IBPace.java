/*
 * Shows the current pace, derived from the speed of the current training entry, and drives the
 * analog pointer with that speed as a fraction of the profile's maximum speed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBPace extends PaceInfoButtonData
{
	public IBPace()
	{
		super("pace", 330);
	}

	@Override
	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// Pace is 60 divided by speed; e.g. a speed of 12 gives 5.0, which is then formatted by
		// FormatPace.
		return FormatUtils.FormatPace(60.0 / tp.getCurrentTrainingEntry().speed);
	}

	@Override
	public double GetAnalogPointerValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// The pointer value is the current speed over the maximum speed, so 9 against a maximum of
		// 12 gives 0.75.
		return tp.getCurrentTrainingEntry().speed / tp.maxSpeed;
	}
}

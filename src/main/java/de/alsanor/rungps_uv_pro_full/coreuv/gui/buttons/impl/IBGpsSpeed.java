/*
 * Shows the current speed of the active training entry and drives an analog pointer from that
 * speed relative to the profile's maximum speed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGpsSpeed extends SpeedInfoButtonData {

	public IBGpsSpeed() {
		super("gpsSpeed", 358);
	}

	/**
	 * Reads currentSpeed from the training profile's current entry on each call.
	 */
	@Override
	public String GetValue()  {
		return FormatUtils.FormatSpeed(
				RunGPSBase.getInstance().getTrainingProfile()
				.getCurrentTrainingEntry().currentSpeed);
	}

	/**
	 * The pointer value is the ratio of current to maximum speed, so a current speed of 9 and a
	 * maxSpeed of 18 give 0.5.
	 */
	@Override 
	public double GetAnalogPointerValue() {
		TrainingProfile prof = RunGPSBase.getInstance().getTrainingProfile();
		return prof.getCurrentTrainingEntry().currentSpeed / prof.maxSpeed;
	}
}

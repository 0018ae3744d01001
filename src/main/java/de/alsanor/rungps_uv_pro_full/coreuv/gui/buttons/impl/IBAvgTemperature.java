/*
 * Shows the training profile's average temperature with one decimal place, using a DecimalFormat
 * shared by all instances.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBAvgTemperature extends TemperatureInfoButtonData {
	/**
	 * The 0.0 pattern prints one fraction digit and at least one integer digit, so 21.46 becomes
	 * 21.5.
	 */
	static final DecimalFormat df = new DecimalFormat("0.0");

	public IBAvgTemperature() {
		super("avgTemperature", 663);
	}

	@Override
	public String GetValue() {
		TrainingProfile trainingProfile = RunGPSBase.getInstance()
				.getTrainingProfile();
		return df.format(trainingProfile.avgTemperature);
	}
}

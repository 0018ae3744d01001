/*
 * Derives an average stride length from the training profile's summed training and manual
 * distance, its active time and its average cadence. The result is formatted to two decimals in
 * the chosen altitude unit and multiplied by 3.280948 when that unit is feet.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgStrideLength extends CadenceInfoButtonData {
	public IBAvgStrideLength() {
		super("avgStrideLength", 920);
	}

	String formatStrideLength(double meters, AltitudeFormat altitudeFormat) {
		switch (altitudeFormat) {
		case METERS:
			return format0_00(meters);
		case FEET:
			return format0_00(meters * 3.280948);
		default:
			return "";
		}
	}

	@Override
	public String GetValue() {
		TrainingProfile trainingProfile = RunGPSBase.getInstance().getTrainingProfile();

		double strideLengthM = 0;
		// Both divisors must be positive, or the length stays 0. Example: distance 1000,
		// activeTime 300000 and cadence 180 give 1000*60000/300000/180, about 1.11.
		if (trainingProfile.activeTime > 0 && trainingProfile.avgCadence > 0)
			strideLengthM =(trainingProfile.trainingDistance + trainingProfile.manualDistance)
					* 60000.0 / trainingProfile.activeTime / trainingProfile.avgCadence;
		return formatStrideLength(strideLengthM, FormatUtils.altitudeFormat);
	}

	@Override
	public String GetUnit() {
		return FormatUtils.AltitudeUnit();
	}
}

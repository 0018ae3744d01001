/*
 * Derives average stride length from total distance (recorded plus manual), active time and
 * average cadence, and prints it in metres or feet to match the altitude unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgStrideLength extends CadenceInfoButtonData
{
	public IBAvgStrideLength() { super("avgStrideLength", 920); }

	/**
	 * Any format other than METERS or FEET gives an empty string.
	 */
	String formatStrideLength(double value, AltitudeFormat af)
	{
		switch(af)
			{
			case METERS: return format0_00(value);
			case FEET: return format0_00(value*3.280948); // 10000m = 32809.48ft
			default: return "";
			}
	}

	public String GetValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		double value = 0;
		// Both guards keep zero out of the divisors; otherwise the value stays 0. E.g. distance 6,
		// active time 3600 and cadence 100 give 1.0.
		if ((tp.activeTime > 0) && (tp.avgCadence > 0))
		{
			value = 60.0 * 1000 * (tp.trainingDistance + tp.manualDistance) / tp.activeTime / tp.avgCadence;
		}
		return formatStrideLength(value, FormatUtils.altitudeFormat);
	}

	public String GetUnit() { return FormatUtils.AltitudeUnit(); }
}

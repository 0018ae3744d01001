/*
 * Turns the training profile's avgSpeedActive into a pace by dividing 60.0 by it, so a speed of 12
 * yields 5.0 for FormatPace to format.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgPaceActive extends PaceInfoButtonData {
	public IBAvgPaceActive() {
		super("avgPaceActive", 353);
	}

	@Override
	public String GetValue() {
		return FormatUtils.FormatPace(60.0 / RunGPSBase.getInstance()
				.getTrainingProfile().avgSpeedActive);
	}
}

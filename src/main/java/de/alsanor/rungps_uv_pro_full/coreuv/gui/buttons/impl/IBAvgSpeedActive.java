/*
 * Shows the training profile's avgSpeedActive through FormatSpeed, passed unchanged rather than
 * inverted as on the pace buttons; the unit is inherited.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgSpeedActive extends SpeedInfoButtonData {
	public IBAvgSpeedActive() {
		super("avgSpeedActive", 360);
	}

	@Override
	public String GetValue() {
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance()
				.getTrainingProfile().avgSpeedActive);
	}
}

/*
 * Converts the training profile's avgSpeedTotal into a pace as 60.0 divided by it, so 10 yields
 * 6.0 before FormatPace formats it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgPaceTotal extends PaceInfoButtonData {
	public IBAvgPaceTotal() {
		super("avgPaceTotal", 354);
	}

	@Override
	public String GetValue() {
		return FormatUtils.FormatPace(60.0 / RunGPSBase.getInstance()
				.getTrainingProfile().avgSpeedTotal);
	}
}

/*
 * Shows avgSpeedTotal from the training profile through FormatSpeed without any conversion; the
 * unit comes from the speed button superclass.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgSpeedTotal extends SpeedInfoButtonData {
	public IBAvgSpeedTotal() {
		super("avgSpeedTotal", 359);
	}

	@Override
	public String GetValue() {
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance()
				.getTrainingProfile().avgSpeedTotal);
	}
}

/*
 * Shows the training profile's avgNNIntervalMS on a heart-rate info button, formatted by format0_0
 * and labelled with the unit ms.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBAvgNNInterval extends HeartRateInfoButtonData {
	public IBAvgNNInterval() {
		super("avgNNInterval", 747);
	}

	@Override
	public String GetValue() {
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().avgNNIntervalMS);
	}

	@Override
	public String GetUnit() {
		return "ms";
	}
}

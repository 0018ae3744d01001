/*
 * Shows the percentage that the heart-rate provider returns from GetBatteryPercentCSC, as text
 * with a % unit and as a pointer fraction.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBCSCBatteryLife extends InfoButtonData {
	public IBCSCBatteryLife() {
		super("cscBatteryLife", 824);
	}

	@Override
	public String GetValue() {
		return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider()
				.GetBatteryPercentCSC());
	}

	@Override
	public String GetUnit() {
		return "%";
	}

	@Override
	public double GetAnalogPointerValue() {
		// Dividing by 100.0 maps 80 to 0.8; each call queries the provider afresh.
		return RunGPSBase.getInstance().GetHeartRateProvider()
				.GetBatteryPercentCSC() / 100.0;
	}
}

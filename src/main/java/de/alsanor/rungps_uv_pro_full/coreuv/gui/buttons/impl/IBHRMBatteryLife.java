/*
 * Shows the heart-rate sensor's battery level as a percentage and drives an analog pointer from
 * that same value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBHRMBatteryLife extends InfoButtonData
{
	public IBHRMBatteryLife() {
		super("hrmBatteryLife", 677);
	}

	/**
	 * The integer percent is turned into text directly, with the unit given separately by GetUnit.
	 */
	@Override
	public String GetValue() {
		return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercent());
	}

	@Override
	public String GetUnit() { return "%"; }

	/**
	 * Scales the percent to a fraction for the pointer, so 80 becomes 0.8.
	 */
	@Override
	public double GetAnalogPointerValue() {
		return RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercent() / 100.0;
	}
}

/*
 * Shows the current heart rate from the heart-rate provider as plain integer text.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRate extends HeartRateInfoButtonData
{
	public IBHeartRate() {
		super("heartRate", 641);
	}

	/**
	 * The integer is converted on each call with no placeholder, so a reading of 0 is shown as
	 * "0".
	 */
	@Override
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance().GetHeartRateProvider()
				.GetCurrentHeartRate());
	}
}

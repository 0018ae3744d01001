/*
 * Reads the current barometric altitude from the air-pressure provider on each GetValue call and
 * formats it with FormatAltitude.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBBarometricAltitude extends AltitudeInfoButtonData {

	public IBBarometricAltitude() {
		super("barometricAltitude", 687);
	}

	@Override
	public String GetValue() {
		return FormatUtils.FormatAltitude(RunGPSBase.getInstance()
				.GetAirPressureProvider().GetCurrentBarometricAltitude());
	}
}

/*
 * Shows the device battery level as a percentage, read from static BatteryLife fields.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.frameworks.power.BatteryLife;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBBatteryLife extends InfoButtonData {
	public IBBatteryLife() {
		super("batteryLife", 396);
	}

	@Override
	public String GetValue() {
		// While charging, a symbol and a space precede the number.
		return (BatteryLife.isCharging ? "\u21af " : "")
				+ String.valueOf(BatteryLife.batteryLevel);
	}

	@Override
	public String GetUnit() {
		return "%";
	}

	@Override
	public double GetAnalogPointerValue() {
		// Scales the percentage to a pointer fraction, so 75 gives 0.75.
		return BatteryLife.batteryLevel / 100.0;
	}
}

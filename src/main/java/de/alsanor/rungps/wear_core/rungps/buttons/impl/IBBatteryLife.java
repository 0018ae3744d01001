/*
 * Shows the static battery level as a percentage, prefixed by a symbol and a space while charging,
 * and feeds the analog pointer a fraction.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.frameworks.power.BatteryLife;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBBatteryLife extends InfoButtonData
{
	public IBBatteryLife() { super("batteryLife", 396); }
	
	public String GetValue() 
	{
		return (BatteryLife.isCharging ? "\u21AF " : "") + 
			String.valueOf(BatteryLife.batteryLevel); 
	}
	
	public String GetUnit() { return "%"; }
	
	/**
	 * E.g. level 75 gives 0.75.
	 */
	public double GetAnalogPointerValue() { return BatteryLife.batteryLevel / 100.0; }
}

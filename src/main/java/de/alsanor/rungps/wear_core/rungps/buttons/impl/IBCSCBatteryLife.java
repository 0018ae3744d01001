/*
 * Shows the speed/cadence sensor battery percentage from the heart rate provider; the value text
 * and the pointer fraction each query the provider separately, e.g. 40 shows "40" and a pointer of
 * 0.4.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBCSCBatteryLife extends InfoButtonData
{
	public IBCSCBatteryLife() { super("cscBatteryLife", 824); }
	
	public String GetValue() 
	{
		return String.valueOf(RunGPSBase.getInstance().
				GetHeartRateProvider().GetBatteryPercentCSC()); 
	}
	
	public String GetUnit() { return "%"; }
	
	public double GetAnalogPointerValue() 
	{
		return 
			RunGPSBase.getInstance().
				GetHeartRateProvider().GetBatteryPercentCSC() / 100.0; 
	}
}

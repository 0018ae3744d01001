/*
 * Shows the oximeter battery level reported by the heart rate provider as a percentage, both as
 * text and as an analog pointer.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBOximeterBatteryLife extends InfoButtonData
{
	public IBOximeterBatteryLife()
	{
		super("oximeterBatteryLife", 863);
	}

	@Override
	public String GetValue()
	{
		return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider().
				GetBatteryPercentOximeter());
	}

	@Override 
	public String GetUnit() 
	{
		return "%"; 
	}
	
	@Override
	public double GetAnalogPointerValue()
	{
		// The percent is divided by 100.0 so that the pointer gets a fraction; e.g. 80 becomes
		// 0.8.
		return RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercentOximeter() /
			100.0;
	}
}

/*
 * Info button showing the heart rate provider's current SpO2 reading, with "%" as its unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBSpO2 extends HeartRateInfoButtonData
{
	public IBSpO2()
	{
		super("spO2", 860);
	}
	
	@Override
	public String GetValue()
	{
		// Read on every call, so the text always follows the provider's latest value.
		return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentSpO2());
	}
	
	@Override
	public String GetUnit()
	{
		return "%";
	}
}

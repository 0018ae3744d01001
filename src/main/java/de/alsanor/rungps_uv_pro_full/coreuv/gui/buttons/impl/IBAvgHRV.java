/*
 * Shows the profile's average HRV in milliseconds with one decimal, keeping the heart-rate skin
 * and color but replacing the unit with "ms".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBAvgHRV extends HeartRateInfoButtonData
{
	public IBAvgHRV()
	{
		super("avgHRV", 748);
	}

	@Override
	public String GetUnit()
	{
		return  "ms";
	}

	@Override
	public String GetValue()
	{
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().avgHRVMS);
	}

}

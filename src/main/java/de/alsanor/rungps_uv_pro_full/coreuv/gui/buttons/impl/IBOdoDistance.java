/*
 * Shows the odometer distance: the monitor distance plus the odoDistance stored in the user
 * profile, divided by 1000 before formatting.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBOdoDistance extends DistanceInfoButtonData
{
	public IBOdoDistance()
	{
		super("odoDistance", 365);
	}

	@Override
	public String GetValue()
	{
		// The sum is divided by 1000.0 before FormatDistance; e.g. 2500 + 120000 = 122500 becomes
		// 122.5.
		return FormatUtils.FormatDistance((RunGPSBase.getInstance().getMonitorDistance() + 
				RunGPSBase.getInstance().getUserProfile().odoDistance) / 1000.0);
	}
}

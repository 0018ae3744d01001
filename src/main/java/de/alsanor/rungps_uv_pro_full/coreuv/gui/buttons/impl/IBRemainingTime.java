/*
 * Time button showing the navigator's remaining time in seconds in short time format, or a
 * placeholder when that time is negative.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBRemainingTime extends IBTime
{
	public IBRemainingTime()
	{
		super("remainingTime", 479);
	}

	@Override
	public String GetValue()
	{
		int remainingTime = RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
		// A negative remaining time is shown as "--:--" and is not passed to FormatTimeShort.
		if (remainingTime < 0) return "--:--";
		return FormatUtils.FormatTimeShort(remainingTime);
	}
}

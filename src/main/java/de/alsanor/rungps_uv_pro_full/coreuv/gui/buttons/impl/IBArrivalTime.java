/*
 * Shows the clock time of arrival as now plus the navigator's remaining seconds, printed with %tT
 * (hours:minutes:seconds, 24-hour). A negative remaining time shows dashes instead.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.util.Calendar;

public class IBArrivalTime extends IBTime
{

	public IBArrivalTime()
	{
		super("arrivalTime", 480);
	}

	@Override
	public String GetValue()
	{
		int sec = RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
		if(sec < 0) return "--:--:--";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, sec);
		return String.format("%tT", c);
	}

}

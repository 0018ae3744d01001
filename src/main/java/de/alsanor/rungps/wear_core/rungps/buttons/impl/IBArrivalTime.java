/*
 * Estimates arrival as the current clock time plus the navigator's remaining seconds, shown as
 * 24-hour hours, minutes and seconds.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.util.Calendar;

public class IBArrivalTime extends IBTime
{
	public IBArrivalTime() { super("arrivalTime", 480); }
	
	public String GetValue()
	{
		int remainingTimeSec = RunGPSBase.getInstance().getNavigator().
				GetRemainingTimeSec();
		if(remainingTimeSec < 0) return "--:--:--";
		Calendar c = Calendar.getInstance();
    	// E.g. 14:00:00 plus 5400 s prints 15:30:00; a negative remainder has already returned
    	// dashes.
    	c.add(Calendar.SECOND, remainingTimeSec);
		return String.format("%tT", c);
	}
}

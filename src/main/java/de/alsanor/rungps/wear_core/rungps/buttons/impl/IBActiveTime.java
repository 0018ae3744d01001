/*
 * Shows the training profile's active time as a stopwatch string, keeping IBTime's other settings
 * and reading the singleton afresh on each GetValue call.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBActiveTime extends IBTime
{
	public IBActiveTime() { super("activeTime", 226); }
	
	public String GetValue()
	{
		return FormatUtils.FormatTimeStopWatch(
				RunGPSBase.getInstance().getTrainingProfile().activeTime);
	}
}

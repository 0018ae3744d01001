/*
 * Shows the training profile's activeTime in stopwatch form through FormatUtils, read fresh on
 * every GetValue call, with the other getters inherited through IBTime.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBActiveTime extends IBTime
{

	public IBActiveTime()
	{
		super("activeTime", 226);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatTimeStopWatch(RunGPSBase.getInstance().getTrainingProfile().activeTime);
	}
}

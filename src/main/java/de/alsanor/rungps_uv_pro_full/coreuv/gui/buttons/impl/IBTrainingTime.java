/*
 * Shows the ticks of the training profile's lap stopwatch in stopwatch format, using IBTime's blue
 * skin and time color.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBTrainingTime extends IBTime
{
	public IBTrainingTime()
	{
		super("trainingTime", 248);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatTimeStopWatch(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks());
	}
}

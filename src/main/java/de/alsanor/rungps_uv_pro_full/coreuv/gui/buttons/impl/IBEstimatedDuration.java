/*
 * Shows the estimated total duration of the current run as a short time string, extending the
 * IBTime button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBEstimatedDuration extends IBTime
{
	public IBEstimatedDuration() {
		super("estimatedDuration", 481);
	}

	/**
	 * Adds the navigator's remaining seconds to the seconds already elapsed on the lap stopwatch.
	 */
	public String GetValue() {

		// Ticks are divided by 1000 and then cast to int, dropping the fraction, so 600 s
		// remaining plus 125400 ticks gives 600 + 125 = 725.
		int remaining = RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec()
				+ (int)(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks()/1000);

		// A negative sum is shown as a placeholder instead of being formatted.
		if (remaining < 0) return "--:--";
		return FormatUtils.FormatTimeShort(remaining);
	}
}

/*
 * Shows the lap time of the lap chosen by the inherited selectedLap field, passed unchanged to the
 * stopwatch formatter.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapTime extends IBTime {

	public IBLapTime() {
		super("lapTime", 371);
	}

	public String GetValue() {
		return FormatUtils.FormatTimeStopWatch(RunGPSBase.getInstance()
				.getTrainingProfile().GetLap(selectedLap).lapTime);
	}

}

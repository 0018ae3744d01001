/*
 * Shows the training profile's average speed over active time, formatted by FormatUtils,
 * inheriting everything else from SpeedInfoButtonData.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgSpeedActive extends SpeedInfoButtonData
{
	public IBAvgSpeedActive() { super("avgSpeedActive", 360); }
		
	public String GetValue()
	{
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance().getTrainingProfile().avgSpeedActive);
	}
}

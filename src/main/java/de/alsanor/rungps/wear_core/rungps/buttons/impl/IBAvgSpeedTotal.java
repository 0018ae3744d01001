/*
 * Shows the training profile's overall average speed through FormatUtils.FormatSpeed; all other
 * button behaviour comes from SpeedInfoButtonData.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgSpeedTotal extends SpeedInfoButtonData
{
	public IBAvgSpeedTotal() { super("avgSpeedTotal", 359); }
	
	public String GetValue()
	{
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance().getTrainingProfile().avgSpeedTotal);
	}
}

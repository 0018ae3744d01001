/*
 * Turns the average active speed into a pace of 60 divided by speed, e.g. 12 gives 5.0, and lets
 * FormatUtils format it.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgPaceActive extends PaceInfoButtonData
{
	public IBAvgPaceActive() { super("avgPaceActive", 353); }
	
	public String GetValue()
	{
		double pace = 60.0/RunGPSBase.getInstance().getTrainingProfile().avgSpeedActive;
		return FormatUtils.FormatPace(pace);
	}
}

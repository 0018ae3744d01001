/*
 * Same pace rule as the active button but on average total speed; a speed of 0 yields infinity,
 * which reaches FormatPace unchanged.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAvgPaceTotal extends PaceInfoButtonData
{
	public IBAvgPaceTotal() { super("avgPaceTotal", 354); }

	public String GetValue()
	{
		double pace = 60.0 / RunGPSBase.getInstance().getTrainingProfile().avgSpeedTotal;
		return FormatUtils.FormatPace(pace);
	}
}

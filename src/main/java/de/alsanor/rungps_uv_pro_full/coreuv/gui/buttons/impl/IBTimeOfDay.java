/*
 * Shows the current clock time in the %tT form, e.g. "14:05:09".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import java.util.Date;

public class IBTimeOfDay extends IBTime
{
	public IBTimeOfDay()
	{
		super("timeOfDay", 327);
	}

	@Override
	public String GetValue()
	{
		return String.format("%tT",new Date());
	}
}

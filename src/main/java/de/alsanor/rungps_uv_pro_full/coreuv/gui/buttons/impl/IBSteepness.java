/*
 * Shows the same GPS slope as IBSlope but cast to a whole percent, so 3.8 shows as "3" and -3.8 as
 * "-3".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBSteepness extends AltitudeInfoButtonData
{
	public IBSteepness()
	{
		super("steepness", 718);
	}

	@Override
	public String GetUnit() { return "%"; }

	@Override
	public String GetValue()
	{
		return "" + (int) RunGPSBase.getInstance().getGPS().GetGPSInfo().slope;
	}
}

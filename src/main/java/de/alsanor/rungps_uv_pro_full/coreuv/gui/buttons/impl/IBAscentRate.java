/*
 * Shows the GPS ascent rate with one decimal, with a unit made of the altitude unit plus "/min".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

public class IBAscentRate extends AltitudeInfoButtonData
{
	static final DecimalFormat df = new DecimalFormat("0.0");

	public IBAscentRate()
	{
		super("ascentRate", 721);
	}

	@Override
	public String GetUnit()
	{
		return  FormatUtils.AltitudeUnit() + "/min";
	}

	@Override
	public String GetValue()
	{
		double v = RunGPSBase.getInstance().getGPS().GetGPSInfo().ascentRate;
		// The rate is scaled by this factor only when altitude is shown in feet, so the value and
		// the unit agree.
		if(FormatUtils.altitudeFormat == AltitudeFormat.FEET) v *= 3.280948;
		return df.format(v);
	}
}

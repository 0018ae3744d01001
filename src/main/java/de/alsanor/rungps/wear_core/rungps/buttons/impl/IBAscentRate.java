/*
 * Shows the GPS ascent rate with one decimal, converting metres to feet when FormatUtils is set to
 * feet, and labels it with the altitude unit plus "/min".
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

public class IBAscentRate extends AltitudeInfoButtonData
{
	public IBAscentRate() { super("ascentRate", 721); }
	
	public String GetUnit() { return FormatUtils.AltitudeUnit() + "/min"; }
	
	final static DecimalFormat df = new DecimalFormat("0.0");
	
	public String GetValue()
	{
		RunGPSBase srb = RunGPSBase.getInstance();
		double value = srb.getGPS().GetGPSInfo().ascentRate;
		// E.g. 2.0 in feet mode becomes 6.561896 and prints as 6.6.
		if(FormatUtils.altitudeFormat == AltitudeFormat.FEET)
			value *= 3.280948; // m to feet
		return df.format(value);
	}
}

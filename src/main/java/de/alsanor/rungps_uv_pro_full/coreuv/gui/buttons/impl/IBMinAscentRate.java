/*
 * Shows the training profile's minimum ascent rate per minute, scaled and labelled to match the
 * app's current altitude format.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

public class IBMinAscentRate extends AltitudeInfoButtonData
{
	static final DecimalFormat df = new DecimalFormat("0.0");

	public IBMinAscentRate()
	{
		super("minAscentRate", 722);
	}

	@Override
	public String GetUnit()
	{
		// The unit follows the altitude unit, so the label changes together with the scaling in
		// GetValue.
		return FormatUtils.AltitudeUnit() + "/min";
	}
	
	@Override
	public String GetValue()
	{
		// The factor is 3.280948 when the format is FEET and 1.0 otherwise, so a stored rate of
		// 2.0 is shown as 6.6 in feet and 2.0 in any other format.
		return df.format(RunGPSBase.getInstance().getTrainingProfile().minAscentRate * 
				(FormatUtils.altitudeFormat == AltitudeFormat.FEET ? 3.280948 : 1.0));
	}
}

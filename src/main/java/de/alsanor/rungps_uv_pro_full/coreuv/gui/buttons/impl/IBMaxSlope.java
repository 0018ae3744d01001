/*
 * Shows the training profile's maximum slope on an altitude-style info button, formatted by the
 * inherited format0_0 helper, with a fixed percent unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMaxSlope extends AltitudeInfoButtonData
{
	public IBMaxSlope()
	{
		super("maxSlope", 720);
	}

	@Override
	public String GetUnit()
	{
		return "%";
	}
	
	@Override
	public String GetValue()
	{
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().maxSlope);
	}
}

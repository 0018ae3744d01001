/*
 * Shows the training profile's maximum speed as text from FormatUtils.FormatSpeed; the unit is not
 * overridden, so it comes from the speed button base class.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxSpeed extends SpeedInfoButtonData
{
	public IBMaxSpeed()
	{
		super("maxSpeed", 363);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance().getTrainingProfile().maxSpeed);
	}
}

/*
 * Shows the speed reported by the heart-rate provider, formatted through FormatUtils, as a
 * speed-type button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGSensorSpeed extends SpeedInfoButtonData 
{
	public IBGSensorSpeed() {
		super("gSensorSpeed", 724);
	}

	/**
	 * Passes the provider's speed to FormatSpeed unchanged, with no scaling.
	 */
	@Override
	public String GetValue()
	{
		return FormatUtils.FormatSpeed(RunGPSBase.getInstance().GetHeartRateProvider().GetSpeed());
	}
}

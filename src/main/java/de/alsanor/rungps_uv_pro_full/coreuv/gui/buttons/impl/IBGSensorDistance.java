/*
 * Shows the distance reported by the heart-rate provider, formatted through FormatUtils, as a
 * distance-type button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGSensorDistance extends DistanceInfoButtonData 
{
	public IBGSensorDistance() {
		super("gSensorDistance", 725);
	}

	/**
	 * The provider's distance is divided by 1000.0 before formatting, so a reading of 2500 becomes
	 * 2.5.
	 */
	@Override
	public String GetValue()
	{
		return FormatUtils.FormatDistance(RunGPSBase.getInstance().GetHeartRateProvider().GetDistance() / 1000.0);
	}
}

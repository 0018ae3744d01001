/*
 * Shows the training profile's lowest recorded altitude as text from FormatUtils.FormatAltitude,
 * with the unit inherited from the altitude button base class.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMinAltitude extends AltitudeInfoButtonData
{
	public IBMinAltitude()
	{
		super("minAltitude", 233);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatAltitude(RunGPSBase.getInstance().getTrainingProfile().minAltitude);
	}
}

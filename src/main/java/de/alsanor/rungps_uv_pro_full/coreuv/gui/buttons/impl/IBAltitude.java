/*
 * Shows the altitude of the current training entry's position, formatted by
 * FormatUtils.FormatAltitude, with the inherited altitude unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBAltitude extends AltitudeInfoButtonData
{
	public IBAltitude()
	{
		super("altitude", 25);
	}

	@Override
	public String GetValue()
	{
		return FormatUtils.FormatAltitude(RunGPSBase.getInstance().getTrainingProfile().
				getCurrentTrainingEntry().position.altitude);
	}
}

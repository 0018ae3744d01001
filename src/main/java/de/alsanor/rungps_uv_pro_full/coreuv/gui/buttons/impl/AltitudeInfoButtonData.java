/*
 * Base for altitude-type buttons that only replaces the unit, reading FormatUtils.AltitudeUnit()
 * on every call, while value, skin and color keep the base defaults.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class AltitudeInfoButtonData extends InfoButtonData
{
	public AltitudeInfoButtonData(String type, int trIndex)
	{
		super(type, trIndex);
	}

	@Override
	public String GetUnit()
	{
		return FormatUtils.AltitudeUnit();
	}

}

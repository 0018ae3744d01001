/*
 * Base for heart-rate buttons: red skin, the heart-rate foreground color replacing the default
 * after super runs, and a unit from FormatUtils.HeartRateUnit() that subclasses such as IBAvgHRV
 * may replace.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class HeartRateInfoButtonData extends InfoButtonData
{
	public HeartRateInfoButtonData(String type, int trIndex)
	{
		super(type, trIndex);
		foreColor = UVSkin.color("infoButtonHeartRateFG");
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.red;
	}

	@Override
	public String GetUnit()
	{
		return  FormatUtils.HeartRateUnit();
	}

}

/*
 * Shows the number of satellites currently in view, taken as the size of the GPS
 * satellites-in-view collection, on a blue-skinned button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBNumberOfSatellites extends InfoButtonData
{
	public IBNumberOfSatellites()
	{
		super("numberOfSatellites", 387);
	}

	@Override
	public String GetValue()
	{
		return "" + RunGPSBase.getInstance().getGPS().GetSatellitesInView().size();
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.blue;
	}
}

/*
 * Shows the GPS fix quality as a translated word on a blue info button. The quality is read from
 * the shared GPS object on every GetValue call.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBSignalQuality extends InfoButtonData
{
	public IBSignalQuality()
	{
		super("signalQuality", 388);
	}
	
	@Override
	public int GetSkin() { return InfoButtonSkin.blue; }
	
	@Override
	public String GetValue()
	{
		GPS gps = RunGPSBase.getInstance().getGPS();
		GPSQuality q = gps.GetQuality();
		// A switch on a null enum throws NullPointerException, so a missing quality must be caught
		// here and shown as the "- " placeholder.
		if(q == null) return "- ";
		switch(q)
		{
		case none: return Trans.t(389);
		case weak: return Trans.t(390);
		case good: return Trans.t(391);
		}
		// Reached for any quality constant other than none, weak or good.
		return "- ";
	}
}

/*
 * Shows the route's virtual lead time and colors the button by its sign. GetSkin fetches the lead
 * from the navigator's route and stores it in a field. GetValue only reads that field, so its text
 * is current only after GetSkin has run. Integer.MIN_VALUE marks that no route is loaded.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBVirtualLead extends IBTime
{
	public IBVirtualLead()
	{
		super("virtualLead", 483);
	}

	// value cached by GetSkin() and shown by GetValue()
	int virtualLeadSec = Integer.MIN_VALUE;
	
	int GetVirtualLeadSec()
	{
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();

		if (route == null) return Integer.MIN_VALUE;
		else
			return route.GetVirtualLeadSec();
	}
	
	@Override
	public String GetValue()
	{
		// The local copy keeps the check and the formatting on one value, even if GetSkin updates
		// the field in between.
		int virtualLeadSec = this.virtualLeadSec;
		if (virtualLeadSec == Integer.MIN_VALUE) return "--:--";
		return FormatUtils.FormatTimeShort(virtualLeadSec);
	}
	
	@Override
	public int GetSkin()
	{
		virtualLeadSec = GetVirtualLeadSec();
		// With no route the skin is gray; a lead of zero or more, e.g. 30, is green; a negative
		// lead, e.g. -5, is red.
		if (virtualLeadSec == Integer.MIN_VALUE) return InfoButtonSkin.gray;
		if (virtualLeadSec >= 0) return InfoButtonSkin.green;
		return InfoButtonSkin.red;
	}
	
}

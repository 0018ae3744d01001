/*
 * Shows the route's getDistanceFromRoute value, formatted and labelled in altitude units without
 * scaling, unlike the kilometre-style distance buttons.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBDistanceFromRoute extends DistanceInfoButtonData {
	public IBDistanceFromRoute() {
		super("distanceFromRoute", 368);
	}

	@Override
	public String GetUnit() {
		return FormatUtils.AltitudeUnit();
	}

	@Override
	public String GetValue() {
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		// Without a route there is no value, so a dash is shown.
		if (route == null)
			return "- ";
		return FormatUtils.FormatAltitude(route.getDistanceFromRoute());
	}
}

/*
 * Shows the route's distance to the next track point divided by 1000.0 for FormatDistance, so 2500
 * is passed as 2.5; without a route a dash is shown.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBDistanceToTrackpoint extends DistanceInfoButtonData {
	public IBDistanceToTrackpoint() {
		super("distanceToTrackpoint", 369);
	}

	@Override
	public String GetValue() {
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		if (route == null)
			return "- ";
		return FormatUtils.FormatDistance(route.getDistanceToNextTrackPoint() / 1000.0);
	}
}

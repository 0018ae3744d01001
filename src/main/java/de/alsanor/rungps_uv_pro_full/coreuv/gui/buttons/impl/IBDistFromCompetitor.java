/*
 * Shows the route's distance from the training partner, formatted and labelled in altitude units,
 * and colours the button green or red by that distance. A missing route and the Double.MAX_VALUE
 * sentinel both display as a dash.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBDistFromCompetitor extends DistanceInfoButtonData {
	public IBDistFromCompetitor() {
		super("distFromCompetitor", 578);
	}

	@Override
	public String GetValue() {
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		if (route == null)
			return "- ";
		double distance = route.GetDistanceFromTrainingPartner();
		// Double.MAX_VALUE is treated as an unknown distance, so it shows as a dash instead of a
		// huge formatted number.
		if (distance == Double.MAX_VALUE)
			return "- ";
		// Formatted as an altitude rather than a distance, with no division by 1000.
		return FormatUtils.FormatAltitude(distance);
	}

	@Override
	public String GetUnit() {
		return FormatUtils.AltitudeUnit();
	}

	@Override
	public int GetSkin() {
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		// The skin is green only for a route with a known positive distance; zero, negative, unknown
		// or no route gives red.
		if (route != null && route.GetDistanceFromTrainingPartner() > 0.0
				&& route.GetDistanceFromTrainingPartner() != Double.MAX_VALUE)
			return InfoButtonSkin.green;
		return InfoButtonSkin.red;
	}
}

/*
 * Shows the distance to the training partner along the navigator's route, using the altitude
 * formatter and unit, and colours the button green only when that distance is positive and known.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBDistFromCompetitor extends DistanceInfoButtonData {

    public IBDistFromCompetitor() {
        super("distFromCompetitor", 578);
    }

    public String GetValue() {
        String s;
        Route route = RunGPSBase.getInstance().getNavigator().getRoute();
        if (route == null)
            s = "- ";
        else {
            double d = route.GetDistanceFromTrainingPartner();
            // Double.MAX_VALUE marks a distance that is not known, which is shown as a dash, the
            // same as the no-route case.
            if (d == Double.MAX_VALUE)
                s = "- ";
            else
                s = FormatUtils.FormatAltitude(d);
        }
        return s;
    }

    /**
     * The altitude unit matches the FormatAltitude call in GetValue.
     */
    public String GetUnit() {
        return FormatUtils.AltitudeUnit();
    }

    public int GetSkin() {
        // GetValue and GetSkin each fetch the route on their own.
        Route route = RunGPSBase.getInstance().getNavigator().getRoute();
        // Red with no route, a distance of zero or less, or no known distance (Double.MAX_VALUE).
        return (route == null) ? InfoButtonSkin.red
                : (route.GetDistanceFromTrainingPartner() > 0
                        && route.GetDistanceFromTrainingPartner() != Double.MAX_VALUE ? InfoButtonSkin.green : InfoButtonSkin.red);
    }

}

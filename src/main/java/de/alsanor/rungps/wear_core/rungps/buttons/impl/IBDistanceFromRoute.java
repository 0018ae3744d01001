/*
 * Shows how far the user is from the navigator's route, using the altitude formatter and unit
 * rather than the distance ones.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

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
        Route r = RunGPSBase.getInstance().getNavigator().getRoute();
        // With no route loaded, the button shows a dash instead of a number.
        return (r == null) ? "- " : FormatUtils.FormatAltitude(r.getDistanceFromRoute());
    }
}

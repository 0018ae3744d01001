/*
 * Shows the distance to the next track point of the navigator's route, or a dash when no route is
 * loaded.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBDistanceToTrackpoint extends DistanceInfoButtonData {
    public IBDistanceToTrackpoint() {
        super("distanceToTrackpoint", 369);
    }

    @Override
    public String GetValue() {
        Route r = RunGPSBase.getInstance().getNavigator().getRoute();
        // The raw value is divided by 1000 before FormatDistance, as in IBDistance.
        return (r == null) ? "- " : FormatUtils.FormatDistance(r.getDistanceToNextTrackPoint() / 1000.0);

    }
}

/*
 * Info button showing the total climb recorded so far, read from the elevation computer of the
 * current training profile and formatted as an altitude.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBTotalAscent extends AltitudeInfoButtonData {

    public IBTotalAscent() {
        super("totalAscent", 235);
    }

    @Override
    public String GetValue() {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance().getTrainingProfile().getElevationComputer().
                elevationUp);
    }
}

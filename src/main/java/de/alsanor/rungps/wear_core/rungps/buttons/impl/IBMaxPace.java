/*
 * Shows the best pace, derived from the training profile's maximum speed and formatted by
 * FormatUtils.FormatPace.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxPace extends PaceInfoButtonData {
    public IBMaxPace() {
        super("maxPace", 352);
    }

    @Override
    public String GetValue() {
        // Pace is 60 divided by speed, so a maximum speed of 15 gives 4.0.
        double pace = 60.0 / RunGPSBase.getInstance()
            .getTrainingProfile().maxSpeed;
        return FormatUtils.FormatPace(pace);
    }
}

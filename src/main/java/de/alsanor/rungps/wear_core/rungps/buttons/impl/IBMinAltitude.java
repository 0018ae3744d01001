/*
 * Shows the lowest altitude stored in the training profile, formatted by
 * FormatUtils.FormatAltitude on each GetValue call.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMinAltitude extends AltitudeInfoButtonData {
    public IBMinAltitude() {
        super("minAltitude",
            233);
    }

    @Override
    public String GetValue() {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance()
            .getTrainingProfile().minAltitude);
    }
}

/*
 * Shows the training profile's maximum slope with a percent unit, formatted by the inherited
 * format0_0 helper.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMaxSlope extends AltitudeInfoButtonData {
    public IBMaxSlope() {
        super("maxSlope", 720);
    }

    @Override
    public String GetUnit() {
        return "%";
    }

    @Override
    public String GetValue() {
        return format0_0(RunGPSBase.getInstance()
            .getTrainingProfile().maxSlope);
    }
}

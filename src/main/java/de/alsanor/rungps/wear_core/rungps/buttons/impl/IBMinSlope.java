/*
 * Shows the training profile's minimum slope in percent, formatted with a local one-decimal
 * formatter rather than the inherited helper.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBMinSlope extends AltitudeInfoButtonData {
    public IBMinSlope() {
        super("minSlope", 719);
    }

    @Override
    public String GetUnit() {
        return "%";
    }

    @Override
    public String GetValue() {
        return df.format(RunGPSBase.getInstance()
            .getTrainingProfile().minSlope);
    }

    /**
     * For example, -3.27 prints as "-3.3".
     */
    static final DecimalFormat df = new DecimalFormat("0.0");
}

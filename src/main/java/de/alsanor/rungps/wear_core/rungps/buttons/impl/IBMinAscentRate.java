/*
 * Shows the training profile's minimum ascent rate per minute in the chosen altitude unit, with
 * one decimal place.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

public class IBMinAscentRate extends AltitudeInfoButtonData {
    public IBMinAscentRate() {
        super("minAscentRate", 722);
    }

    @Override
    public String GetUnit() {
        // The label follows the same altitude setting as the value, so the number and its unit
        // stay in step.
        return FormatUtils.AltitudeUnit() + "/min";
    }

    @Override
    public String GetValue() {
        // meters to feet when the altitude unit is feet
        return df.format(RunGPSBase.getInstance()
            .getTrainingProfile().minAscentRate
            * (FormatUtils.altitudeFormat == AltitudeFormat.FEET
            ? 3.280948 : 1.0));
    }

    /**
     * A rate of 2.5 in feet mode becomes 8.20237 after scaling and prints as "8.2".
     */
    static final DecimalFormat df = new DecimalFormat("0.0");
}

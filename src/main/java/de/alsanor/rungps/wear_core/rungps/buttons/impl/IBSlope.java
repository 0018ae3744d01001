/*
 * Shows the current slope from the GPS info with one decimal place and a percent unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBSlope extends AltitudeInfoButtonData {
    public IBSlope() {
        super("slope", 718);
    }

    @Override
    public String GetUnit() {
        return "%";
    }

    @Override
    public String GetValue() {
        // For example, 4.86 prints as "4.9", while IBSteepness reads the same field but truncates
        // it.
        return df.format(
            RunGPSBase.getInstance().getGPS().GetGPSInfo().slope);
    }

    static final DecimalFormat df = new DecimalFormat("0.0");
}

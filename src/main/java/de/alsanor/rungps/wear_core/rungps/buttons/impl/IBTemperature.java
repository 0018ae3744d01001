/*
 * Shows the temperature provider's current reading with one decimal place.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.text.DecimalFormat;

public class IBTemperature extends TemperatureInfoButtonData {
    public IBTemperature() {
        super("temperature", 642);
    }

    @Override
    public String GetValue() {
        return df.format(RunGPSBase
            .getInstance().GetTemperatureProvider().GetCurrentTemperature());
    }

    /**
     * For example, 19.47 prints as "19.5".
     */
    static final DecimalFormat df = new DecimalFormat("0.0");
}

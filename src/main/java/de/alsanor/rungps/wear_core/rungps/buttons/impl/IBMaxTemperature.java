/*
 * Shows the training profile's maximum temperature with one decimal place.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBMaxTemperature extends TemperatureInfoButtonData {
    public IBMaxTemperature() {
        super("maxTemperature", 665);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();

        return df.format(tp.maxTemperature);
    }

    /**
     * The formatter is shared by all instances, and the "0.0" pattern always gives one fraction
     * digit and at least one integer digit, so 21.46 becomes "21.5". It uses the default locale's
     * decimal separator.
     */
    static final DecimalFormat df = new DecimalFormat("0.0");
}

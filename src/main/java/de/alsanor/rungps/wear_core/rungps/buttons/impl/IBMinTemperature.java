/*
 * Shows the training profile's minimum temperature with one decimal place, mirroring the maximum
 * temperature button.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.text.DecimalFormat;

public class IBMinTemperature extends TemperatureInfoButtonData {
    public IBMinTemperature() {
        super("minTemperature", 664);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();

        return df.format(tp.minTemperature);
    }

    /**
     * Each class keeps its own static formatter with the same pattern, so changing one leaves the
     * others as they are.
     */
    static final DecimalFormat df = new DecimalFormat("0.0");
}

/*
 * Shows the current speed of the training entry and drives the analog pointer by current speed
 * over maximum speed.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBSpeed extends SpeedInfoButtonData {
    public IBSpeed() {
        super("speed", 63);
    }

    @Override
    public String GetValue() {
        return FormatUtils.FormatSpeed(
            RunGPSBase.getInstance()
            .getTrainingProfile().getCurrentTrainingEntry().speed);
    }

    @Override
    public double GetAnalogPointerValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();
        // A speed of 9 against a maximum of 12 gives 0.75, the same ratio IBPace computes.
        return tp.getCurrentTrainingEntry().speed / tp.maxSpeed;
    }
}

/*
 * Shows the current pace, computed from the speed of the current training entry, and drives the
 * analog pointer by current speed against maximum speed.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBPace extends PaceInfoButtonData {
    public IBPace() {
        super("pace", 330);
    }

    @Override
    public String GetValue() {
        // A current speed of 12 gives 60 / 12 = 5.0 for FormatPace.
        double pace = 60.0 /
            RunGPSBase.getInstance()
                .getTrainingProfile().getCurrentTrainingEntry().speed;
        return FormatUtils.FormatPace(pace);
    }

    @Override
    public double GetAnalogPointerValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();
        // A speed of 9 against a maximum of 12 gives 0.75.
        return tp.getCurrentTrainingEntry().speed / tp.maxSpeed;
    }
}

/*
 * Shows the training profile's minimum cadence as a whole number.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBMinCadence extends CadenceInfoButtonData {
    public IBMinCadence() {
        super("minCadence", 678);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();

        int minCadence = tp.minCadence;
        // Integer.MAX_VALUE is treated as no value and shown as "- ", while any other value, such
        // as 84, prints as "84".
        return minCadence == Integer.MAX_VALUE ? "- "
            : String.valueOf(minCadence);
    }
}

/*
 * Shows the training profile's maximum heart rate, read from the RunGPSBase singleton on each
 * GetValue call.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBMaxHeartRate extends HeartRateInfoButtonData {
    public IBMaxHeartRate() {
        super("maxHeartRate", 649);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();

        int maxHeartRate = tp.maxHeartRate;
        // Integer.MIN_VALUE is shown as "- " (with a trailing space) instead of a number, while
        // any other value such as 172 prints as "172".
        return maxHeartRate == Integer.MIN_VALUE ? "- "
            : String.valueOf(maxHeartRate);
    }
}

/*
 * Shows the training profile's minimum heart rate as a whole number.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBMinHeartRate extends HeartRateInfoButtonData {
    public IBMinHeartRate() {
        super("minHeartRate", 648);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();

        int minHeartRate = tp.minHeartRate;
        // Integer.MAX_VALUE is the sentinel here, the opposite of the maximum heart-rate button,
        // and it shows as "- ".
        return minHeartRate == Integer.MAX_VALUE ? "- "
            : String.valueOf(minHeartRate);
    }
}

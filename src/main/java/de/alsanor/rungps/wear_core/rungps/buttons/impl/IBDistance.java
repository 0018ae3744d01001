/*
 * Shows the distance covered in the current training on a distance button.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBDistance extends DistanceInfoButtonData {
    public IBDistance() {
        super("distance", 22);
    }

    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        // The tracked distance and the manually added distance are summed and then divided by
        // 1000, so 4200 + 800 is passed as 5.0.
        return FormatUtils.FormatDistance((tp.trainingDistance + tp.manualDistance) / 1000.0);
    }
}

/*
 * Shows distance per heartbeat as speed scaled by 1000, divided by the heart rate and then by 60,
 * and formatted by format0_00.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBHeartEfficiency extends HeartRateInfoButtonData {
    public IBHeartEfficiency() {
        super("heartEfficiency", 667);
    }

    @Override
    public String GetValue() {
        RunGPSBase srb = RunGPSBase.getInstance();
        TrainingProfile tp = srb.getTrainingProfile();
        int heartRate = srb.GetHeartRateProvider().GetCurrentHeartRate();
        // A heart rate of 0 shows a dash, which also keeps the division from running with a zero
        // divisor.
        return (heartRate == 0) ? "- "
                : format0_00( tp.getCurrentTrainingEntry().speed * 1000.0 / heartRate / 60.0);
    }

    @Override
    public String GetUnit() {
        return "mpb";
    }
}

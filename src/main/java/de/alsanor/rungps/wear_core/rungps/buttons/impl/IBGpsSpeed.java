/*
 * Shows the current speed from the latest training entry and uses it to drive an analog pointer.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGpsSpeed extends SpeedInfoButtonData {
    public IBGpsSpeed() {
        super("gpsSpeed", 358);
    }

    public String GetValue() {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance().getTrainingProfile().getCurrentTrainingEntry().currentSpeed);
    }

    @Override
    public double GetAnalogPointerValue() {
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        // The pointer value is the current speed over the maximum speed, so 9 against a maximum of
        // 12 gives 0.75.
        return tp.getCurrentTrainingEntry().currentSpeed / tp.maxSpeed;
    }

}

/*
 * Shows the current heart rate as a whole percentage of the maximum taken from the heart-rate
 * zones.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBPercHRMax extends HeartRateInfoButtonData {

    public IBPercHRMax() {
        super("percHRMax", 827);
    }

    @Override
    public String GetValue() {
        RunGPSBase rb = RunGPSBase.getInstance();
        int heartRate = rb.GetHeartRateProvider().GetCurrentHeartRate();
        int maxHR = rb.getTrainingProfile().getHeartRateZones().getMaxHeartRate();
        // Integer arithmetic truncates, so 150 times 100 divided by 190 gives 78. A maximum of 0
        // yields 0 instead of dividing.
        return String.valueOf((maxHR == 0) ? 0 :heartRate * 100 / maxHR);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

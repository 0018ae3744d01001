/*
 * Shows the current heart rate from the heart rate provider as a plain integer string.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRate extends HeartRateInfoButtonData {
    public IBHeartRate() {
        super("heartRate", 641);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentHeartRate());
    }
}

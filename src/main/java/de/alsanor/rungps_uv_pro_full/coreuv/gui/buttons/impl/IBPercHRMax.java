/*
 * Shows the current heart rate as a whole-number percentage of the maximum heart rate set in the
 * training profile's heart rate zones.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBPercHRMax extends HeartRateInfoButtonData {

    public IBPercHRMax() {
        super("percHRMax", 827);
    }

    @Override
    public String GetValue() {
        RunGPSBase rungpsBase = RunGPSBase.getInstance();
        int currentHeartRate = rungpsBase.GetHeartRateProvider().GetCurrentHeartRate();
        int maxHeartRate = rungpsBase.getTrainingProfile().getHeartRateZones().getMaxHeartRate();
        // Integer math truncates and the zero check avoids dividing by zero; e.g. 150*100/190 =
        // 78, and a maximum of 0 shows 0.
        return String.valueOf(maxHeartRate == 0 ? 0 : (currentHeartRate * 100 / maxHeartRate));
    }

    @Override
    public String GetUnit() {
        return "%";
    }

}

/*
 * Shows the heart rate monitor's battery level as a percentage and feeds it to an analog pointer.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBHRMBatteryLife extends InfoButtonData {
    public IBHRMBatteryLife() {
        super("hrmBatteryLife", 677);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercent());
    }

    @Override
    public String GetUnit() {
        return "%";
    }

    @Override
    public double GetAnalogPointerValue() {
        // Dividing by 100.0 keeps the fraction, so 64 percent gives 0.64.
        return RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercent() / 100.0;
    }
}

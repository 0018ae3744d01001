/*
 * Shows the oximeter battery charge reported by the heart-rate provider, both as percent text and
 * as an analog pointer fraction.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBOximeterBatteryLife extends InfoButtonData {
    public IBOximeterBatteryLife() {
        super("oximeterBatteryLife", 863);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().GetHeartRateProvider()
          .GetBatteryPercentOximeter());
    }

    @Override
    public String GetUnit() {
        return "%";
    }

    @Override
    public double GetAnalogPointerValue() {
        // Dividing by 100.0 rather than 100 avoids integer division, so 80 moves the pointer to
        // 0.8 instead of 0.
        return RunGPSBase.getInstance().GetHeartRateProvider()
          .GetBatteryPercentOximeter() / 100.0;
    }
}

/*
 * Shows the speed reported by the heart rate provider, formatted with FormatSpeed on a speed
 * button.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGSensorSpeed extends SpeedInfoButtonData {
    public IBGSensorSpeed() {
        super("gSensorSpeed", 724);
    }

    public String GetValue() {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance().GetHeartRateProvider().GetSpeed());
    }
}

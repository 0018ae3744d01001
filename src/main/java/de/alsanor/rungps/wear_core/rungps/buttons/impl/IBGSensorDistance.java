/*
 * Shows the distance reported by the heart rate provider. It is divided by 1000 before
 * FormatDistance, as the other distance buttons do.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBGSensorDistance extends DistanceInfoButtonData {

    public IBGSensorDistance() {
        super("gSensorDistance", 725);
    }

    @Override
    public String GetValue() {
        return FormatUtils.FormatDistance(RunGPSBase.getInstance().GetHeartRateProvider().GetDistance() / 1000.0);
    }

}

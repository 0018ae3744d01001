/*
 * Shows a running odometer: the monitored distance plus the odometer distance stored in the user
 * profile.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBOdoDistance extends DistanceInfoButtonData {
    public IBOdoDistance() {
        super("odoDistance", 365);
    }

    @Override
    public String GetValue() {
        // The sum is divided by 1000 before formatting, so 2500 plus 120000 gives 122.5.
        return FormatUtils.FormatDistance(
            (RunGPSBase.getInstance().getMonitorDistance()
              + RunGPSBase.getInstance().getUserProfile().odoDistance)
            / 1000.0);
   }
}

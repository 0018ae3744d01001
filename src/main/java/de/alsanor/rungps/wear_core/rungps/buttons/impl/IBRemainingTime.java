/*
 * Shows the navigator's estimated remaining time in short form, inheriting the blue skin and time
 * colour from IBTime.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBRemainingTime extends IBTime {
    public IBRemainingTime() {
        super("remainingTime", 479);
    }

    @Override
    public String GetValue() {
        int remainingTimeSec = RunGPSBase.getInstance()
            .getNavigator().GetRemainingTimeSec();

        // Negative seconds show as "--:--" instead of a formatted time.
        return remainingTimeSec < 0 ? "--:--" :
            FormatUtils.FormatTimeShort(remainingTimeSec);
    }
}

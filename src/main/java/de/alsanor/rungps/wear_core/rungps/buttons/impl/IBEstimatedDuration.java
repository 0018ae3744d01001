/*
 * Estimates the total duration as the elapsed time on the lap stopwatch plus the navigator's
 * remaining time.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBEstimatedDuration extends IBTime {
    public IBEstimatedDuration() {
        super("estimatedDuration", 481);
    }

    @Override
    public String GetValue() {
        int durationSec = RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
        durationSec += (int)(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks()/1000);
        // A negative sum shows as --:--. For example, 600 seconds remaining plus 1200 elapsed
        // gives 1800 seconds.
        return (durationSec < 0) ? "--:--" : FormatUtils.FormatTimeShort(durationSec);
    }
}

/*
 * Shows the time left in the current interval as a stopwatch string, or "--:--" when interval
 * training is disabled or the plan has no total duration.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalRemainingTime extends IBTime
{
    public IBIntervalRemainingTime()
    {
        super("intervalRemainingTime", 588);
    }

    @Override
    public String GetValue()
    {
        IntervalTraining i = RunGPSBase.getInstance().GetIntervalTraining();
        if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
                (i.GetTotalDurationSec() == 0) ) return "--:--";
        // Multiplying by 1000L makes the product a long, so 90 becomes 90000 with no risk of int
        // overflow.
        return FormatUtils.FormatTimeStopWatch(i.GetIntervalRemainingTime() * 1000L);
    }

}

/*
 * Shows the distance left in the current interval through FormatUtils.FormatDistance, or "- " when
 * the interval plan has no total distance.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBIntervalRemainingDistance extends DistanceInfoButtonData
{
    public IBIntervalRemainingDistance()
    {
        super("intervalRemainingDistance", 610);
    }

    @Override
    public String GetValue()
    {
        IntervalTraining i = RunGPSBase.getInstance().GetIntervalTraining();
        // Only the plan's total distance is tested here; the interval-training enabled setting is
        // not consulted.
        if(i.GetTotalDistanceKmOrMi() == 0)
            return "- ";
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        int activeTimeSec = (int) (tp.getLapStopWatch().Ticks() / 1000);
        int currentIntervalIndex = i.GetIntervalIndex(activeTimeSec, tp.trainingDistance);
        i.GetInterval(currentIntervalIndex);
        // The remaining value is divided by 1000.0 before formatting, so 1500 becomes 1.5.
        return FormatUtils.FormatDistance(i.GetIntervalRemainingDistanceM() / 1000.0);
    }

}

/*
 * Shows the current interval position as "n / total", using the interval plan and the lap
 * stopwatch from the shared RunGPSBase instance. It falls back to "0 / 0" when interval training
 * is disabled, or when the plan has neither a duration nor a distance.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBIntervalNumber extends InfoButtonData
{
    public IBIntervalNumber()
    {
        super("intervalNumber", 589);
    }

    @Override
    public String GetValue()
    {
        IntervalTraining i = RunGPSBase.getInstance().GetIntervalTraining();
        if(!RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled() ||
                (i.GetTotalDurationSec() == 0 && i.GetTotalDistanceKmOrMi() == 0) ) return "0 / 0";
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        // Long division by 1000 truncates, so 65,999 ticks become 65 seconds before the cast to
        // int.
        int activeTimeSec = (int) (tp.getLapStopWatch().Ticks() / 1000);
        int currentIntervalIndex = i.GetIntervalIndex(activeTimeSec, tp.trainingDistance);
        // The index is zero-based, so index 2 in a plan of five intervals shows "3 / 5".
        return (currentIntervalIndex + 1) + " / " + i.GetIntervals().size();
    }

}

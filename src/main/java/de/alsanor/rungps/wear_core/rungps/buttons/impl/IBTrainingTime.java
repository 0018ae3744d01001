/*
 * Info button showing elapsed training time, taken from the tick count of the training profile's
 * lap stopwatch and formatted in stopwatch style.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBTrainingTime extends IBTime {
    public IBTrainingTime() {
        super("trainingTime", 248);
    }

    @Override
    public String GetValue() {

        return FormatUtils.FormatTimeStopWatch(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch()
                .Ticks());
    }
}

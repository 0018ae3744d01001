/*
 * Shows the lapTime value of the lap picked by the inherited selectedLap field, formatted as a
 * stopwatch string by FormatUtils.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapTime extends IBTime
{
    public IBLapTime()
    {
        super("lapTime", 371);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatTimeStopWatch(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).lapTime);
    }

}

/*
 * Shows the selected lap's average speed from getAvgSpeedActive, for the lap picked by the
 * inherited selectedLap field, formatted by FormatUtils.FormatSpeed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgSpeedActive extends SpeedInfoButtonData
{
    public IBLapAvgSpeedActive()
    {
        super("lapAvgSpeedActive", 362);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).getAvgSpeedActive());
    }

}

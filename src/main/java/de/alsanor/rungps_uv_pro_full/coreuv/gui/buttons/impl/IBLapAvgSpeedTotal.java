/*
 * Shows the selected lap's average speed from getAvgSpeedTotal, for the lap picked by the
 * inherited selectedLap field, formatted by FormatUtils.FormatSpeed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgSpeedTotal extends SpeedInfoButtonData
{
    public IBLapAvgSpeedTotal()
    {
        super("lapAvgSpeedTotal", 361);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).getAvgSpeedTotal());
    }

}

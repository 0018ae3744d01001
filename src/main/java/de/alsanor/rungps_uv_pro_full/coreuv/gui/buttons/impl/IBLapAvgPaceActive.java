/*
 * Shows the selected lap's average active pace as 60.0 divided by getAvgSpeedActive, so a speed of
 * 12 gives 5.0 before FormatPace formats it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgPaceActive extends PaceInfoButtonData
{
    public IBLapAvgPaceActive()
    {
        super("lapAvgPaceActive", 356);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatPace(60.0 /
                RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).getAvgSpeedActive());
    }
}

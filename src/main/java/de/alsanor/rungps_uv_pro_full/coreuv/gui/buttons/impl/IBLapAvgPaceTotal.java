/*
 * Shows the selected lap's average total pace as 60.0 divided by getAvgSpeedTotal, so a speed of
 * 10 gives 6.0 before FormatPace formats it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAvgPaceTotal extends PaceInfoButtonData
{
    public IBLapAvgPaceTotal()
    {
        super("lapAvgPaceTotal", 357);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatPace(60.0 /
                RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).getAvgSpeedTotal());
    }
}

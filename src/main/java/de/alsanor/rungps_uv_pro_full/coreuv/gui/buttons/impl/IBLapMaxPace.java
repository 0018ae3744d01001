/*
 * Shows the selected lap's best pace as 60.0 divided by the lap's maxSpeed, so a speed of 15 gives
 * 4.0 before FormatPace.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxPace extends PaceInfoButtonData
{
    public IBLapMaxPace()
    {
        super("lapMaxPace", 355);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatPace(60.0 /
                RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).maxSpeed);
    }
}

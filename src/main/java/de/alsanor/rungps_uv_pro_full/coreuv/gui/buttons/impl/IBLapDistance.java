/*
 * Shows the selected lap's lapDistance divided by 1000.0 before FormatDistance, so a stored 2500
 * becomes 2.5; the lap comes from the inherited selectedLap.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapDistance extends DistanceInfoButtonData
{
    public IBLapDistance()
    {
        super("lapDistance", 366);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatDistance(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).lapDistance / 1000.0);
    }

}

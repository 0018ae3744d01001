/*
 * Shows the avgHeartRate of the lap picked by the inherited selectedLap field, formatted through
 * the inherited format0_0 helper.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBLapAvgHeartRate extends HeartRateInfoButtonData
{
    public IBLapAvgHeartRate()
    {
        super("lapAvgHeartRate", 647);
    }

    @Override
    public String GetValue()
    {
        return format0_0(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).avgHeartRate);
    }

}

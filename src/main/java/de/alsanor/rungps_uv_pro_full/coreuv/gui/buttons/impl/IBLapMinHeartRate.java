/*
 * Shows the selected lap's minHeartRate as a plain whole number.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBLapMinHeartRate extends HeartRateInfoButtonData
{
    public IBLapMinHeartRate()
    {
        super("lapMinHeartRate", 650);
    }

    @Override
    public String GetValue()
    {
        int v = RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).minHeartRate;
        // Integer.MAX_VALUE marks a minimum that holds no reading, so the field shows "- " instead
        // of that number.
        if(v == Integer.MAX_VALUE) return "- ";
        return String.valueOf(v);
    }

}

/*
 * Shows the selected lap's maxHeartRate as a plain whole number.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBLapMaxHeartRate extends HeartRateInfoButtonData
{
    public IBLapMaxHeartRate()
    {
        super("lapMaxHeartRate", 651);
    }

    @Override
    public String GetValue()
    {
        int v = RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).maxHeartRate;
        // Integer.MIN_VALUE marks a maximum that holds no reading, so the field shows "- " instead
        // of that number.
        if(v == Integer.MIN_VALUE) return "- ";
        return String.valueOf(v);
    }

}

/*
 * Shows the highest heart rate of the whole training profile as a plain whole number.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMaxHeartRate extends HeartRateInfoButtonData
{
    public IBMaxHeartRate()
    {
        super("maxHeartRate", 649);
    }

    @Override
    public String GetValue()
    {
        int v = RunGPSBase.getInstance().getTrainingProfile().maxHeartRate;
        // Integer.MIN_VALUE stands for a maximum with no reading and is shown as "- " rather than
        // the number.
        if(v == Integer.MIN_VALUE) return "- ";
        return String.valueOf(v);
    }

}

/*
 * Shows the selected lap's maxCadence as a plain whole number.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBLapMaxCadence extends CadenceInfoButtonData
{
    public IBLapMaxCadence()
    {
        super("lapMaxCadence", 681);
    }

    @Override
    public String GetValue()
    {
        int v = RunGPSBase.getInstance().getTrainingProfile().GetLap(selectedLap).maxCadence;
        // Integer.MIN_VALUE marks a maximum that holds no reading, so "- " is shown instead of
        // that number.
        if(v == Integer.MIN_VALUE) return "- ";
        return String.valueOf(v);
    }

}

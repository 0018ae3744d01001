/*
 * Shows the highest cadence of the whole training profile as a plain whole number.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBMaxCadence extends CadenceInfoButtonData
{
    public IBMaxCadence()
    {
        super("maxCadence", 679);
    }

    @Override
    public String GetValue()
    {
        int v = RunGPSBase.getInstance().getTrainingProfile().maxCadence;
        // Integer.MIN_VALUE stands for a maximum with no reading and is shown as "- ".
        if(v == Integer.MIN_VALUE) return "- ";
        return String.valueOf(v);
    }

}

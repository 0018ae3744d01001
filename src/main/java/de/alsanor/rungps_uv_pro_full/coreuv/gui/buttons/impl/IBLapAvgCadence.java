/*
 * Shows the avgCadence of the lap picked by the inherited selectedLap field, formatted through the
 * inherited format0_0 helper.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBLapAvgCadence extends CadenceInfoButtonData
{
    public IBLapAvgCadence()
    {
        super("lapAvgCadence", 654);
    }

    @Override
    public String GetValue()
    {
        return format0_0(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).avgCadence);
    }

}

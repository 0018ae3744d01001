/*
 * Shows the elevationDown value of the lap picked by the inherited selectedLap field, formatted by
 * FormatUtils.FormatAltitude.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapDescent extends AltitudeInfoButtonData
{
    public IBLapDescent()
    {
        super("lapDescent", 381);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).elevationDown);
    }
}

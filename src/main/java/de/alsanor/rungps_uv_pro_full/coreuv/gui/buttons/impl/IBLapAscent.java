/*
 * Shows the elevationUp value of the lap picked by the inherited selectedLap field, formatted by
 * FormatUtils.FormatAltitude.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapAscent extends AltitudeInfoButtonData
{
    public IBLapAscent()
    {
        super("lapAscent", 380);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).elevationUp);
    }
}

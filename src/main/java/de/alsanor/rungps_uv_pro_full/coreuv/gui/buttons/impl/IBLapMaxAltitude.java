/*
 * Shows the maxAltitude of the lap picked by the inherited selectedLap field, formatted by
 * FormatUtils.FormatAltitude, not the whole training's maximum.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxAltitude extends AltitudeInfoButtonData
{
    public IBLapMaxAltitude()
    {
        super("lapMaxAltitude", 378);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).maxAltitude);
    }
}

/*
 * Shows the maxSpeed of the lap picked by the inherited selectedLap field, formatted by
 * FormatUtils.FormatSpeed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBLapMaxSpeed extends SpeedInfoButtonData
{
    public IBLapMaxSpeed()
    {
        super("lapMaxSpeed", 364);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance().
                getTrainingProfile().GetLap(selectedLap).maxSpeed);
    }
}

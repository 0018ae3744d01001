/*
 * Shows the maxAltitude of the whole training profile rather than of a single lap, formatted by
 * FormatUtils.FormatAltitude.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxAltitude extends AltitudeInfoButtonData
{
    public IBMaxAltitude()
    {
        super("maxAltitude", 234);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatAltitude(RunGPSBase.getInstance().
                getTrainingProfile().maxAltitude);
    }
}

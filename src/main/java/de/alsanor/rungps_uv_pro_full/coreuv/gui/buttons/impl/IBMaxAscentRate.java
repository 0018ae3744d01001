/*
 * Shows the training's highest ascent rate with one decimal place, and pairs it with the altitude
 * unit followed by "/min".
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

public class IBMaxAscentRate extends AltitudeInfoButtonData
{
    /**
     * One shared static formatter keeps a single decimal, so a rate of 10.0 scaled to feet,
     * 32.80948, prints as "32.8".
     */
    final static DecimalFormat df = new DecimalFormat("0.0");

    public IBMaxAscentRate()
    {
        super("maxAscentRate", 723);
    }

    @Override
    public String GetUnit()
    {
        return FormatUtils.AltitudeUnit() + "/min";
    }

    @Override
    public String GetValue()
    {
        // converts meters to feet when altitudes are shown in feet
        return df.format(RunGPSBase.getInstance().
                getTrainingProfile().maxAscentRate * (FormatUtils.altitudeFormat ==
                AltitudeFormat.FEET ? 3.280948 : 1.0));
    }
}

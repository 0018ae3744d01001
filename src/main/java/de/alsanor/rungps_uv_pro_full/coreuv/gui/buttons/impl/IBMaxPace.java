/*
 * Shows the training's best pace as 60.0 divided by its maxSpeed; a speed of zero gives Infinity
 * in double arithmetic, and that value goes on to FormatPace.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxPace extends PaceInfoButtonData
{
    public IBMaxPace()
    {
        super("maxPace", 352);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatPace(60.0 /
                RunGPSBase.getInstance().getTrainingProfile().maxSpeed);
    }
}

/*
 * Shows the longitude of the GPS module's current position, formatted by FormatUtils.FormatLon.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBLongitude extends InfoButtonData
{
    public IBLongitude()
    {
        super("longitude", 393);
    }

    @Override
    public String GetValue()
    {
        return FormatUtils.FormatLon(RunGPSBase.getInstance().getGPS().GetCurrentPosition().longitude);
    }

    /**
     * Overrides the inherited skin so this field returns the InfoButtonSkin.blue constant instead
     * of the base class value.
     */
    @Override
    public int GetSkin()
    {
        return InfoButtonSkin.blue;
    }

}

/*
 * Supplies a LapSelectPanel as this button's display panel instead of a text value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.LapSelectPanel;

public class IBLapSelectControl extends InfoButtonData
{
    LapSelectPanel lapSelectPanel;

    public IBLapSelectControl()
    {
        super("lapSelect", 585);
    }

    @Override
    public UVPanel GetDisplayPanel()
    {
        // The panel is built on the first request and reused on later calls, so selection state
        // held by the panel survives between requests.
        if(lapSelectPanel == null)
            lapSelectPanel = new LapSelectPanel();
        return lapSelectPanel;
    }

}

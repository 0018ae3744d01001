/*
 * Supplies a MapPanel as this button's display panel instead of a text value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MapPanel;

public class IBMap extends InfoButtonData
{
    MapPanel mapPanel;
    
    public IBMap()
    {
        super("map", 237);
    }

    @Override
    public UVPanel GetDisplayPanel()
    {
        // The panel is created on the first request and reused afterwards, so repeated calls share
        // one MapPanel instance.
        if(mapPanel == null) mapPanel = new MapPanel();
        return mapPanel;
    }
}

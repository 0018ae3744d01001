/*
 * A map-skinned button whose GetOSMZoom returns a fixed 18, against 0 in IBFullMap.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBDetailMap extends InfoButtonData {
    public IBDetailMap() {
        super("detailMap", 562);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.map;
    }

    public int GetOSMZoom() {
        return 18;
    }
}

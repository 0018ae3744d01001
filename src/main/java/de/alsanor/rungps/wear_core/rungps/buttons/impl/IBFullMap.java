/*
 * A map-skinned button whose GetOSMZoom returns 0, unlike the fixed 18 of IBDetailMap.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBFullMap extends InfoButtonData {
    public IBFullMap() {
        super("fullMap", 557);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.map;
    }

    public int GetOSMZoom() {
        return 0;
    }
}

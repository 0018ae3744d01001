/*
 * Base class for time buttons: it passes the type and number to InfoButtonData, sets the
 * foreground colour from the skin, and uses the blue skin.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBTime extends InfoButtonData {
    public IBTime(String type, int titleTextID) {
        super(type, titleTextID);
        // The colour is set in the constructor, so each subclass, such as IBRemainingTime, gets it
        // too.
        foreColor = UVSkin.color("infoButtonTimeFG");
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.blue;
    }
}

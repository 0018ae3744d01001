/*
 * Info button base for pace values: the constructor forwards its arguments and takes the
 * foreground color from skin entry "infoButtonPaceFG", and GetSkin always returns red.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class PaceInfoButtonData extends InfoButtonData {

    public PaceInfoButtonData(String controllerID, int timeTextRessourceID) {
        super(controllerID, timeTextRessourceID);
        foreColor = UVSkin.color("infoButtonPaceFG");
    } // of CTOR

    @Override
    public int GetSkin() {
        return InfoButtonSkin.red;
    } // of GetSkin
}

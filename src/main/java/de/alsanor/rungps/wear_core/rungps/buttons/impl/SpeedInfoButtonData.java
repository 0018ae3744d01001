/*
 * Info button base for speed values: the constructor forwards its arguments and takes the
 * foreground color from skin entry "infoButtonSpeedFG". The unit comes from FormatUtils.SpeedUnit,
 * and the skin is always red.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class SpeedInfoButtonData extends InfoButtonData {

    public SpeedInfoButtonData(String controllerID, int timeTextRessourceID) {
        super(controllerID, timeTextRessourceID);
        foreColor = UVSkin.color("infoButtonSpeedFG");
    } // of CTOR

    @Override
    public String GetUnit() {
        return FormatUtils.SpeedUnit();
    } // of GetUnit

    @Override
    public int GetSkin() {
        return InfoButtonSkin.red;
    } // of GetSkin


}

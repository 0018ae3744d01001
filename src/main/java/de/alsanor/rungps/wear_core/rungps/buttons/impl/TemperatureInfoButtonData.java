/*
 * Info button base for temperature values: it forwards its constructor arguments unchanged, keeps
 * the inherited foreground color, uses the yellow skin and reports its unit through
 * FormatUtils.TemperatureUnit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class TemperatureInfoButtonData extends InfoButtonData {

    public TemperatureInfoButtonData(String controllerID, int timeTextRessourceID) {
        super(controllerID, timeTextRessourceID);

    } // of CTOR

    @Override
    public int GetSkin() {
        return InfoButtonSkin.yellow;
    } // of GetSkin

    @Override
    public String GetUnit() {
        return FormatUtils.TemperatureUnit();
    } // of GetUnit
}

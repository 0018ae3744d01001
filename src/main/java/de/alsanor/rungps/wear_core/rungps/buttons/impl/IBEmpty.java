/*
 * A gray placeholder button whose title is the empty string; it defines no value or unit of its
 * own.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBEmpty extends InfoButtonData {
    public IBEmpty() {
        super("empty", 475);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.gray;
    }

    public String GetTitle() {
        return "";
    }

}

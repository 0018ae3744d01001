/*
 * Shows the dilution value read from the shared GPS object on a blue button.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBDilution extends InfoButtonData {
    public IBDilution() {
        super("dilution", 386);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.blue;
    }

    @Override
    public String GetValue() {
        GPS gps = RunGPSBase.getInstance().getGPS();
        // Formatted with two decimals, so 1.456 shows as 1.46; the decimal separator follows the
        // default locale.
        return String.format("%.2f", gps.GetDilution());
    }
}

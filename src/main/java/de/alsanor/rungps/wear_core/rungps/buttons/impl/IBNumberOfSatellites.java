/*
 * Shows how many satellites the GPS reports in view, drawn with the blue skin.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBNumberOfSatellites extends InfoButtonData {
    public IBNumberOfSatellites() {
        super("numberOfSatellites", 387);
    }

    @Override
    public String GetValue() {
        GPS gps = RunGPSBase.getInstance().getGPS();
        // The count is the size of the collection returned by GetSatellitesInView, so an empty
        // collection shows "0".
        return "" + gps.GetSatellitesInView().size();
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.blue;
    }
}

/*
 * Turns the GPS quality into a Trans.t word for the button, drawn with the blue skin.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBSignalQuality extends InfoButtonData {
    public IBSignalQuality() {
        super("signalQuality", 388);
    }

    @Override
    public String GetValue() {
        GPS gps = RunGPSBase.getInstance().getGPS();
        String s;
        GPSQuality q = gps.GetQuality();
        // The null check runs first because a switch on a null enum throws NullPointerException.
        if (q == null)
            s = "- ";
        else
            switch (q) {
                case none:
                    s = Trans.t(389);
                    break;

                case weak:
                    s = Trans.t(390);
                    break;

                case good:
                    s = Trans.t(391);
                    break;

                // Any GPSQuality constant other than none, weak and good falls back to "- ".
                default:
                    s = "- ";
                    break;
            }

        return s;
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.blue;
    }
}

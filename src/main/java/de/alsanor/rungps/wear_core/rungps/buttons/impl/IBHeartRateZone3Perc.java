/*
 * Shows the percentage figure for heart rate zone 3 with a % unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone3Perc extends HeartRateInfoButtonData {
    public IBHeartRateZone3Perc() {
        super("heartRateZone3Perc", 831);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getZonePercent(3));
    }

    @Override
    public String GetTitle() {
        // The title is a % sign in front of zone 3's name, and it is built fresh on each call.
        return "%" + RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName(3);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

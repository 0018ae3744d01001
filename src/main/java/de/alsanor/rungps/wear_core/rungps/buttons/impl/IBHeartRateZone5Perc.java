/*
 * Shows the percentage figure for heart rate zone 5 with a % unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone5Perc extends HeartRateInfoButtonData {
    public IBHeartRateZone5Perc() {
        super("heartRateZone5Perc", 833);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getZonePercent(5));
    }

    @Override
    public String GetTitle() {
        // The title is a % sign in front of zone 5's name, and it is built fresh on each call.
        return "%" + RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName(5);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

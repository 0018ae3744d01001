/*
 * Shows the percentage figure for heart rate zone 1 with a % unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone1Perc extends HeartRateInfoButtonData {

    public IBHeartRateZone1Perc() {
        super("heartRateZone1Perc", 829);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getZonePercent(1));
    }

    @Override
    public String GetTitle() {
        // The title is a % sign in front of zone 1's name, and it is built fresh on each call.
        return "%" + RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName(1);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

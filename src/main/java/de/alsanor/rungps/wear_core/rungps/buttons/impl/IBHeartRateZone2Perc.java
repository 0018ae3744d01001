/*
 * Shows the percentage figure for heart rate zone 2 with a % unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone2Perc extends HeartRateInfoButtonData {

    public IBHeartRateZone2Perc() {
        super("heartRateZone2Perc", 830);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getZonePercent(2));
    }

    @Override
    public String GetTitle() {
        // The title is a % sign in front of zone 2's name, and it is built fresh on each call.
        return "%" + RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName(2);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

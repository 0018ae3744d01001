/*
 * Shows the percentage figure for heart rate zone 4 with a % unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone4Perc extends HeartRateInfoButtonData {

    public IBHeartRateZone4Perc() {
        super("heartRateZone4Perc", 832);
    }

    @Override
    public String GetValue() {
        return String.valueOf(RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getZonePercent(4));
    }

    @Override
    public String GetTitle() {
        // The title is a % sign in front of zone 4's name, and it is built fresh on each call.
        return "%" + RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName(4);
    }

    @Override
    public String GetUnit() {
        return "%";
    }
}

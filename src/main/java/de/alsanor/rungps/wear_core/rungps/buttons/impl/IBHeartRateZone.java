/*
 * Shows the name of the current heart rate zone, draws the text in that zone's colour, and gives
 * an empty unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone extends HeartRateInfoButtonData {
    public IBHeartRateZone() {
        super("heartRateZone", 826);
    }

    @Override
    public String GetValue() {
        return RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneName();
    }

    @Override
    public int GetForeColor() {
        // The colour comes from the same zones object as the name, so the two stay in step.
        return RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().getHeartRateZoneColor();
    }

    @Override
    public String GetUnit() {
        return "";
    }
}

/*
 * Shows the name of the current heart-rate zone, colored with that zone's color, taken from the
 * training profile's heart-rate zones.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone extends HeartRateInfoButtonData
{
	public IBHeartRateZone() {
		super("heartRateZone", 826);
	}

	@Override
	public String GetValue() {
		return RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName();
	}

	/**
	 * The foreground color follows the current zone, so the text color changes as the zone
	 * changes.
	 */
	public int GetForeColor() {
		return RunGPSBase.getInstance().getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneColor();
	}

	/**
	 * Returns an empty unit because the value is a zone name, not a number.
	 */
	public String GetUnit() { return ""; }
}

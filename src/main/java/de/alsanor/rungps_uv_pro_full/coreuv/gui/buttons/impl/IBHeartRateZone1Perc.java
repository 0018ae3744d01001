/*
 * Shows the percentage recorded for heart-rate zone 1, with the title built from that zone's name.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone1Perc extends HeartRateInfoButtonData
{
	public IBHeartRateZone1Perc() {
		super("heartRateZone1Perc", 829);
	}

	/**
	 * The zone index 1 here must match the index used in GetTitle so that the value and the label
	 * refer to the same zone.
	 */
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getZonePercent(1));
	}

	/**
	 * Adds a "%" prefix to the zone name, so a zone named Z1 is titled "%Z1".
	 */
	public String GetTitle() {
		return "%"+RunGPSBase.getInstance().getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName(1);
	}

	public String GetUnit() { return "%"; }
}

/*
 * Shows the percentage recorded for heart-rate zone 5, with the title built from that zone's name.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone5Perc extends HeartRateInfoButtonData 
{
	public IBHeartRateZone5Perc() {
		super("heartRateZone5Perc", 833);
	}

	/**
	 * The zone index 5 here must match the index used in GetTitle so that the value and the label
	 * refer to the same zone.
	 */
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getZonePercent(5));
	}

	/**
	 * Adds a "%" prefix to the name of zone 5.
	 */
	public String GetTitle() {
		return "%"+RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName(5);
	}

	public String GetUnit() { return "%"; }
}

/*
 * Shows the percentage recorded for heart-rate zone 3, with the title built from that zone's name.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone3Perc extends HeartRateInfoButtonData 
{
	public IBHeartRateZone3Perc() {
		super("heartRateZone3Perc", 831);
	}

	/**
	 * The zone index 3 here must match the index used in GetTitle so that the value and the label
	 * refer to the same zone.
	 */
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getZonePercent(3));
	}

	/**
	 * Adds a "%" prefix to the name of zone 3.
	 */
	public String GetTitle() {
		return "%"+RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName(3);
	}

	public String GetUnit() { return "%"; }
}

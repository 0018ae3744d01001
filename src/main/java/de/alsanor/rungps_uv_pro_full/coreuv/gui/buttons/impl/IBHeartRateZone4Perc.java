/*
 * Shows the percentage recorded for heart-rate zone 4, with the title built from that zone's name.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone4Perc extends HeartRateInfoButtonData 
{
	public IBHeartRateZone4Perc() {
		super("heartRateZone4Perc", 832);
	}

	/**
	 * The zone index 4 here must match the index used in GetTitle so that the value and the label
	 * refer to the same zone.
	 */
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getZonePercent(4));
	}

	/**
	 * Adds a "%" prefix to the name of zone 4.
	 */
	public String GetTitle() {
		return "%"+RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName(4);
	}

	public String GetUnit() { return "%"; }
}

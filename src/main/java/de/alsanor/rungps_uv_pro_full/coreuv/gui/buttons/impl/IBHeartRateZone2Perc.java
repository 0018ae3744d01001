/*
 * Shows the percentage recorded for heart-rate zone 2, with the title built from that zone's name.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBHeartRateZone2Perc extends HeartRateInfoButtonData
{
	public IBHeartRateZone2Perc() {
		super("heartRateZone2Perc", 830);
	}

	/**
	 * The zone index 2 here must match the index used in GetTitle so that the value and the label
	 * refer to the same zone.
	 */
	@Override
	public String GetValue() {
		return String.valueOf(
				RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getZonePercent(2));
	}

	/**
	 * Adds a "%" prefix to the name of zone 2.
	 */
	@Override
	public String GetTitle() {
		return "%"+RunGPSBase.getInstance()
				.getTrainingProfile()
				.getHeartRateZones().getHeartRateZoneName(2);
	}

	@Override
	public String GetUnit() { return "%"; }
}

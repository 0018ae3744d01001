/*
 * Shows the distance covered per heartbeat, computed from the current training entry's speed and
 * the live heart rate.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBHeartEfficiency extends HeartRateInfoButtonData
{
	public IBHeartEfficiency() {
		super("heartEfficiency", 667);
	}

	@Override
	public String GetUnit() { return "mpb"; }  // Meter pro Beat

	/**
	 * With a speed of 12 and a heart rate of 150, 12 * 1000 / 150 / 60 gives about 1.33, which is
	 * then passed to format0_00.
	 */
	@Override
	public String GetValue()
	{
		RunGPSBase base = RunGPSBase.getInstance();
		TrainingProfile prof = base.getTrainingProfile();
		int hr = base.GetHeartRateProvider().GetCurrentHeartRate();
		// A heart rate of zero returns a placeholder, because dividing by it would give an
		// infinite result.
		if(hr == 0) return "- ";
		double eff = prof.getCurrentTrainingEntry().speed * 1000.0 / hr / 60.0;
		return format0_00(eff);
	}
}

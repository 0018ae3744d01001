/*
 * Shows trainingDistance plus manualDistance from the training profile, scaled down by 1000 for
 * FormatDistance.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBDistance extends DistanceInfoButtonData {
	public IBDistance() {
		super("distance", 22);
	}

	@Override
	public String GetValue() {
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// Example: 4200 plus 800 gives 5000, passed on as 5.0.
		return FormatUtils.FormatDistance((tp.trainingDistance + tp.manualDistance) / 1000.0);
	}
}

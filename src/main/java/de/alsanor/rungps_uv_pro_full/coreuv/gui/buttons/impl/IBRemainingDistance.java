/*
 * Shows the distance left on the active navigator route, and drives the analog pointer with the
 * share of the total distance already covered.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBRemainingDistance extends DistanceInfoButtonData
{
	public IBRemainingDistance()
	{
		super("remainingDistance", 367);
	}

	@Override
	public String GetValue()
	{
		Navigator nav = RunGPSBase.getInstance().getNavigator();
		// Without a route there is nothing to measure, so a dash placeholder is returned before
		// GetRemainingDistance is called.
		if(nav.getRoute() == null) return "- ";
		// The remaining distance is divided by 1000.0 before formatting; e.g. 4250 becomes 4.25.
		return FormatUtils.FormatDistance(nav.GetRemainingDistance() / 1000.0);
	}
	
	@Override
	public double GetAnalogPointerValue()
	{
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		Navigator nav = RunGPSBase.getInstance().getNavigator();
		// The covered share is trainingDistance / (trainingDistance + remaining); e.g. 3000 /
		// (3000 + 1000) = 0.75. With no profile or route, -Double.MAX_VALUE is returned instead.
		if(tp != null && nav.getRoute() != null) return tp.trainingDistance /
			(tp.trainingDistance + nav.GetRemainingDistance()); else return -Double.MAX_VALUE;
	}
}

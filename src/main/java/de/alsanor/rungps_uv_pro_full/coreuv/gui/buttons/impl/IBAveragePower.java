/*
 * Estimates average power by asking Calories for the energy of one hour at the profile's average
 * speed and heart rate, then converting that hourly figure to watts.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBAveragePower extends InfoButtonData
{
	public IBAveragePower()
	{
		super("avgPower", 385);
	}

	@Override
	public String GetValue()
	{
		Calories ca = new Calories();
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		UserProfile up = RunGPSBase.getInstance().getUserProfile();

		// 1. pseudo setup
		double metersPerHour = tp.avgSpeedTotal * 1000;
		int timeSpanSec = 3600;
		double heightMeters = 0.0;

		// 2. cal/h
		double cal = ca.GetCalories(tp.sport, metersPerHour, timeSpanSec, heightMeters,
				up.weight, tp.avgHeartRate, up.isFemale, up.age);

		// 3. cal/h -> Watt
		return String.valueOf((int)(cal * 0.001163));
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.yellow;
	}

	@Override
	public String GetUnit()
	{
		return "W";
	}

}

/*
 * Estimates the current calorie rate from the sport, the current entry's speed, the user's weight,
 * sex and age and the live heart rate, shown in kcal/h on a yellow skin. A new Calories calculator
 * is created on every call.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBCalConsumption extends InfoButtonData {
	public IBCalConsumption() {
		super("calConsumption", 382);
	}

	@Override
	public String GetValue() {
		Calories calories = new Calories();
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		double speed = tp.getCurrentTrainingEntry().speed;
		// The int cast applies before the division by 1000, so integer division truncates:
		// 654321.7 becomes 654321, then 654.
		return String.valueOf((int) (calories.GetCalories(tp.sport, speed
				* 1000.0, 3600, 0.0, up.weight, RunGPSBase.getInstance()
				.GetHeartRateProvider().GetCurrentHeartRate(), up.isFemale,
				up.age)) / 1000);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.yellow;
	}

	@Override
	public String GetUnit() {
		return "kcal/h";
	}
}

/*
 * Shows the training's total calories in kcal on a yellow skin, dividing getTrainingCalories by
 * 1000.0 and truncating, so 654321 gives 654.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBCalories extends InfoButtonData {
	public IBCalories() {
		super("calories", 196);
	}

	@Override
	public String GetValue() {
		// Concatenating with an empty string turns the int into text.
		return ""
				+ (int) (RunGPSBase.getInstance().getTrainingProfile()
						.getTrainingCalories() / 1000.0);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.yellow;
	}

	@Override
	public String GetUnit() {
		return "kcal";
	}
}

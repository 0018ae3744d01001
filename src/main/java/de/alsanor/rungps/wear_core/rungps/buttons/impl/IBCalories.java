/*
 * Shows the total calories of the current training on a yellow button, reading them from the
 * training profile.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBCalories extends InfoButtonData {
    public IBCalories() {
        super("calories", 196);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.yellow;
    }

    @Override
    public String GetValue() {
        // The stored total is divided by 1000 and truncated, so 152900 shows as 152.
        return "" + (int) (RunGPSBase.getInstance().getTrainingProfile().getTrainingCalories() / 1000.0);
    }

    @Override
    public String GetUnit() {
        return "kcal";
    }
}

/*
 * Shows the training profile's maximum speed, read fresh from the RunGPSBase singleton and
 * formatted with FormatUtils.FormatSpeed.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBMaxSpeed extends SpeedInfoButtonData {
    public IBMaxSpeed() {
        super("maxSpeed", 363);
        }

    @Override
    public String GetValue() {
        return FormatUtils.FormatSpeed(RunGPSBase.getInstance()
            .getTrainingProfile().maxSpeed);
    }
}

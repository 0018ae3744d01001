/*
 * Estimates current power in watts from the Calories model, using the sport, speed, weight, heart
 * rate, sex and age taken from the training and user profiles, and shows it on a yellow button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBPower extends InfoButtonData {

    public IBPower() {
        super("power", 384);
    }

    @Override
    public String GetValue() {
        // A fresh Calories object is made on each call, and all inputs are re-read, so the value
        // always reflects the latest speed and heart rate.
        Calories cal = new Calories();
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        // calories for one hour at the current speed, converted to watts
        double watts = (cal.GetCalories(tp.sport,
                tp.getCurrentTrainingEntry().speed * 1000.0, 3600, 0.0, up.weight,
                RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentHeartRate(),
                up.isFemale, up.age) * 0.001163);
        // The cast truncates toward zero; e.g. 581.9 is shown as "581".
        return String.valueOf((int) watts);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.yellow;
    }

    @Override
    public String GetUnit() {
        return "W";
    }
}

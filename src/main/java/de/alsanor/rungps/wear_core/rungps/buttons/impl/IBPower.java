/*
 * Estimates current power by passing the Calories model a distance of current speed times 1000 and
 * a time argument of 3600, then scaling the result to watts. Sport, weight, sex, age and current
 * heart rate also feed the estimate, and a new Calories object is made on each call.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBPower extends InfoButtonData {
    public IBPower() {
        super("power", 384);
    }

    @Override
    public String GetValue() {
        Calories calories = new Calories();
        TrainingProfile tp =
            RunGPSBase.getInstance()
                .getTrainingProfile();
        UserProfile up = RunGPSBase.getInstance()
            .getUserProfile();

        // A speed of 12 gives 12000, which is paired with the fixed 3600 below.
        double distance = tp.getCurrentTrainingEntry().speed * 1000;
        double cal = calories.GetCalories(tp.sport, distance,
            3600, 0, up.weight,
            RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentHeartRate(),
            up.isFemale, up.age);

        // Cal to Watt
        cal *= 0.001163;

        // The int cast truncates, so 250000 scaled by 0.001163 is 290.75 and shows as "290".
        return String.valueOf((int) cal);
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

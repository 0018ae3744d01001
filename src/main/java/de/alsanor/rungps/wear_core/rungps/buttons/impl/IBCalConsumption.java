/*
 * Shows an hourly energy figure on a yellow button by asking Calories for the energy of one hour
 * at the current speed, given the user's weight, sex and age and the current heart rate.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBCalConsumption extends InfoButtonData {
    public IBCalConsumption() {
        super("calConsumption", 382);
    }

    @Override
    public int GetSkin() {
        return InfoButtonSkin.yellow;
    }

    @Override
    public String GetValue() {
        Calories calories = new Calories();
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        // Speed times 1000 is passed as the distance covered in the 60 * 60 seconds given next, so
        // the result is a per-hour figure.
        double distance = tp.getCurrentTrainingEntry().speed * 1000.0;
        double cal = calories.GetCalories(tp.sport, distance, 60 * 60, 0, up.weight,
                RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentHeartRate(), up.isFemale, up.age);
        // The cast binds before the division, so 523456.7 becomes 523456 and then 523 by integer
        // division.
        return String.valueOf((int) cal / 1000);
    }

    @Override
    public String GetUnit() {
        return "kcal/h";
    }
}

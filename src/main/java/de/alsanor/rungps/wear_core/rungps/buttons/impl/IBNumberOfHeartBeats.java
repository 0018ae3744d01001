/*
 * Estimates the number of heart beats from the average heart rate and the elapsed ticks of the lap
 * stopwatch.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBNumberOfHeartBeats extends HeartRateInfoButtonData {
    public IBNumberOfHeartBeats() {
        super("numberOfHeartBeats", 646);
    }

    @Override
    public String GetValue() {
        TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();

        // Ticks() divided by 1000L is whole-number division, which drops the fraction first. With
        // 150 and 125500 ticks, the sum is 150 times 125 divided by 60.0, giving 312.5, which
        // shows as "312".
        return "" + (int) (tp.avgHeartRate
            * (tp.getLapStopWatch().Ticks() / 1000L) / 60.0);
    }

    @Override
    public String GetUnit() {
        return "";
    }
}

/*
 * Shows the training profile's sdnn value through the inherited format0_0 helper, with an empty
 * unit label overriding the heart-rate parent's unit.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class IBSDNNInterval extends HeartRateInfoButtonData {
    public IBSDNNInterval() {
        super("SDNNInterval", 749);
    }

    @Override
    public String GetUnit() {
        return "";
    }

    @Override
    public String GetValue() {
        RunGPSBase srb = RunGPSBase.getInstance();
        TrainingProfile tp = srb.getTrainingProfile();

        return format0_0(tp.sdnn);
    }
}

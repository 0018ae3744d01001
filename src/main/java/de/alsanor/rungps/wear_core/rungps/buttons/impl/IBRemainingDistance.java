/*
 * Shows the distance left on the navigator's route and a progress pointer along it, with both
 * reporting no value when no route is set.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class IBRemainingDistance extends DistanceInfoButtonData {
    public IBRemainingDistance() {
        super("remainingDistance", 367);
    }

    @Override
    public String GetValue() {
        Navigator n = RunGPSBase.getInstance().getNavigator();

        // Without a route the text is "- ". Otherwise the remaining distance is divided by 1000,
        // so 4500 becomes 4.5.
        return n.getRoute() == null ? "- "
            : FormatUtils.FormatDistance(
            n.GetRemainingDistance() / 1000.0);
    }

    @Override
    public double GetAnalogPointerValue() {
        TrainingProfile tp = RunGPSBase.getInstance()
            .getTrainingProfile();
        Navigator n = RunGPSBase.getInstance().getNavigator();
        // Progress is distance covered over covered plus remaining, so 3000 and 7000 give 0.3. A
        // result of -Double.MAX_VALUE marks a missing profile or route.
        return tp == null || n.getRoute() == null ? -Double.MAX_VALUE :
            tp.trainingDistance / (tp.trainingDistance + n.GetRemainingDistance());
    }
}

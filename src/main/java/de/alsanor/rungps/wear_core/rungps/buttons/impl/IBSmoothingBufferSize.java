/*
 * Shows the speed smoothing range of the current training entry as whole seconds.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBSmoothingBufferSize extends InfoButtonData {
    public IBSmoothingBufferSize() {
        super("smoothingBufferSize", 395);
    }

    @Override
    public String GetValue() {
        // The int cast truncates toward zero, so 7.9 shows as "7".
        return "" + (int)
            RunGPSBase.getInstance()
                .getTrainingProfile().getCurrentTrainingEntry()
                    .speedSmoothingRange;
    }

    @Override
    public String GetUnit() {
        return "s";
    }
}

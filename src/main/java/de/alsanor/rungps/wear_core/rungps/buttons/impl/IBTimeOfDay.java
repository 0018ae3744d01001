/*
 * Info button that shows the current wall-clock time, formatted by %tT as hours, minutes and
 * seconds.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import java.util.Date;

public class IBTimeOfDay extends IBTime {
    public IBTimeOfDay() {
        super("timeOfDay", 327);
    }

    @Override
    public String GetValue() {
        return String.format("%tT", new Date());
    }
}

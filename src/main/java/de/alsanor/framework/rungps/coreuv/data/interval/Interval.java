/*
 * Holds one interval's targets (duration, distance, speed band and heart-rate band) and checks
 * live readings against them. Speeds and distances are stored in the user's unit. When the global
 * format is miles, the checks divide by 0.621371 to turn them into kilometre values first.
 */
package de.alsanor.framework.rungps.coreuv.data.interval;

import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class Interval {

    public int durationSec = 60;
    public double distanceKmOrMi = 1.0;
    public double minSpeed = 10.0; // km/h or mph
    public double maxSpeed = 15.0; // km/h or mph
    public int minHeartRate = 80;
    public int maxHeartRate = 150;

    public boolean heartRateTooFast(int hr) {
        return (hr > maxHeartRate);
    }

    public boolean heartRateTooSlow(int hr) {
        return (hr < minHeartRate);
    }

    public boolean isTooSlow(double speed)
    {
        double s2 = minSpeed;
        // Example: a minSpeed of 10 mph becomes about 16.09, so the given speed is compared as
        // km/h.
        if(FormatUtils.distanceFormat == DistanceFormat.MILES) s2 /= 0.621371;
        return(speed < s2);
    }

    public boolean isTooFast(double speed)
    {
        double s2 = maxSpeed;
        if(FormatUtils.distanceFormat == DistanceFormat.MILES) s2 /= 0.621371;
        return(speed > s2);
    }

    public double GetDistanceInM()
    {
        double d = distanceKmOrMi;
        if(FormatUtils.distanceFormat == DistanceFormat.MILES) d /= 0.621371;
        return d * 1000.0;
    }
}

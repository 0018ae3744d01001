/*
 * Holds one GPS fix with its derived motion values, and computes distance, heading, speed and age
 * relative to another fix. The dilution thresholds are static and shared by all instances, and
 * SetMaxAcceptedDOP rescales them together. Speed is only meaningful once totalDistanceRaw and
 * systemTimestamp are set on both fixes.
 */
package de.alsanor.framework.rungps.frameworks.gps;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class GPSInfo {

    public double latitude, longitude;// holds WGS84 geographic latitude/longitude in decimal degrees
    public double altitude = Double.NaN;// holds WGS84 altitude in m over mean sea level
    public double smoothAltitude = Double.NaN; // "smoothed" but not filtered altitude
    public byte satellites;// number of satellites
    public double dilution; // holds PDOP - position dilution
    public double speed, smoothSpeed, calculatedSpeed; // all in km/h
    public short calculatedSpeedSmoothingRange;
    public double heading, smoothHeading, calculatedHeading; // all in degree
    public double distance; // distance to previous position in m
    public double totalDistanceRaw; // set by SUM(distance) in m
    public long systemTimestamp, gpsTimestamp; // when did system receive info, when was gps position taken
    public double slope; // slope in %
    public double ascentRate; // ascent rate in m/h

    public double douglasPeuckerDistance;
    public double douglasPeuckerSpeed;

    public boolean isGood;

    public boolean isNewPosition;

    /**
     * IsTooOld compares this with Ticker.getTicks() minus systemTimestamp, so it shares their time
     * unit.
     */
    public static final long MAX_VALID_AGE = 15000;

    public static double defaultDilution = 14;
    public static double noFixDilution = 25;
    public static double maxGoodQualityDilution = 7;
    public static double maxWeakQualityDilution = 20;

    /**
     * Derives all four thresholds from one value: dop 20 gives weak 20, good 10, default 19 and
     * no-fix 25. Instances built afterward start at the new no-fix dilution, while existing
     * dilution fields keep their values.
     */
    public static void SetMaxAcceptedDOP(double dop) {
        maxWeakQualityDilution = dop;
        maxGoodQualityDilution = dop / 2;
        defaultDilution = dop - 1;
        noFixDilution = dop + 5;
    }

    /**
     * A fresh instance has no fix yet: satellites is -1 and dilution starts at the current no-fix
     * threshold.
     */
    public GPSInfo() {
        satellites = -1;
        dilution = noFixDilution;
        isGood = false;
        isNewPosition = false;
    }

    /**
     * Copies position, motion, distance and timestamps, but resets isGood and isNewPosition to
     * false and leaves slope, ascentRate and the Douglas-Peucker values at zero.
     */
    public GPSInfo(GPSInfo other) {
        this.satellites = other.satellites;
        this.dilution = other.dilution;
        this.isGood = false;
        this.isNewPosition = false;

        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.altitude = other.altitude;
        this.smoothAltitude = other.smoothAltitude;
        this.speed = other.speed;
        this.smoothSpeed = other.smoothSpeed;
        this.calculatedSpeed = other.calculatedSpeed;
        this.calculatedSpeedSmoothingRange = other.calculatedSpeedSmoothingRange;
        this.heading = other.heading;
        this.smoothHeading = other.smoothHeading;
        this.calculatedHeading = other.calculatedHeading;
        this.distance = other.distance;
        this.totalDistanceRaw = other.totalDistanceRaw;
        this.systemTimestamp = other.systemTimestamp;
        this.gpsTimestamp = other.gpsTimestamp;
    }

    public double CalculateDistance(GPSInfo previousPosition) {
        return GPSMath.CalculateDistance(this, previousPosition);
    }

    public double CalculateHeading(GPSInfo previousPosition) {
        // Bearing from the previous fix to this one; 6371007 is passed to GPSMath as the earth
        // radius in meters.
        return GPSMath.GetPhi(GPSMath.ProjectEarth2Sky(previousPosition.longitude, previousPosition.latitude, longitude,
                latitude, 6371007));
    }

    /**
     * Average km/h from the growth of totalDistanceRaw over the systemTimestamp gap, e.g. 50 m
     * over 10000 ms gives 50*3600000/10000 = 18 km/h. A zero gap returns 0 to avoid dividing by
     * zero, and a shrinking total counts as no movement.
     */
    public double CalculateSpeed(GPSInfo previousPosition) {
        long timeSpanInMillies = TimeSpan(previousPosition);
        if (timeSpanInMillies == 0)
            return 0;
        double distance = totalDistanceRaw - previousPosition.totalDistanceRaw;
        if (distance < 0)
            distance = 0;
        return distance * 3600000 / timeSpanInMillies;
    }

    public long TimeSpan(GPSInfo previousPosition) {
        // The absolute value makes the result independent of which fix is older.
        return Math.abs(previousPosition.systemTimestamp - systemTimestamp);
    }

    public boolean IsTooOld() {
        // Age is measured from the system receive time, not from gpsTimestamp.
        return (Ticker.getTicks() - systemTimestamp) > MAX_VALID_AGE;
    }
}

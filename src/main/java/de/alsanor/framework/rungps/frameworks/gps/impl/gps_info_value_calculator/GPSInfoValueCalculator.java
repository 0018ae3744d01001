/*
 * Derives smoothed and aggregate values for a stream of GPS fixes and writes them back into each
 * passed GPSInfo; CalculateHighLevelValues is called once per fix, in time order. For a good fix
 * of good or weak quality it smooths speed, adds up raw distance and copies values forward from
 * the last fix marked as a new position. It then decides whether the current fix becomes a new
 * position, updates slope and ascent rate from elevation histories and, for new positions, the
 * simplified-track distance. Other fixes reset the speed buffers. All histories and last-fix
 * references are instance fields, so one instance serves one track.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.swim_lane_detection.SwimLaneDetector;

import java.util.Iterator;
import java.util.Vector;

public class GPSInfoValueCalculator {
    
    /**
     * One second in the tick unit used for timestamps and every duration constant below, e.g. 20 *
     * SEC2TICKS is 20 seconds.
     */
    static final long SEC2TICKS = 1000;

    /**
     * Ticks after which a small-history fix is too old to derive a heading from.
     */
    static final double MAX_RELEVANT_TIME_FOR_HEADING_CALCULATION = 8000.0;
    static final double MIN_RELEVANT_DISTANCE_FOR_HEADING_CALCULATION = 5.0;
    static final double MAX_POSSIBLE_SPEED = 305; // km/h == 85 m/s
    static final double MAX_ACCELERATION = 0.5; // m/s/s
    /**
     * A fix becomes a new position once this many ticks have passed since the last one; it is also
     * the minimum spacing of new positions while GPS is bad.
     */
    static final long MAX_TIME_WITHOUT_RECORDING = 3000;
    /**
     * Moving farther than this many meters from the last new position marks a new position, as
     * long as the move stays below MAX_ACCEPTED_DISTANCE.
     */
    static final double MAX_DISTANCE_WITHOUT_REC = 150.0;
    /**
     * Heading change in whole degrees above which a fix becomes a new position.
     */
    static final int MAX_DELTA_HEADING_WITHOUT_REC = 4;
    static final double MIN_RELEVANT_ALTITUDE_DELTA = 3.0;
    static final double MIN_RELEVANT_SPEED_DELTA = 1.0;
    static final double MIN_RELEVANT_DISTANCE = 1.0;
    
    /**
     * Dropping from above this speed to below it counts as stopping and marks a new position.
     */
    public static final double NO_MOVE_SPEED = 2.3; // km/h

    // slope calculation uses this amount of gps history
    static final int STEEPNESS_RELEVANT_DISTANCE = 700; // meters
    /**
     * Slope is reported only once the steepness history spans more than this many meters and more
     * than STEEPNESS_MIN_DURATION.
     */
    static final int STEEPNESS_MIN_DISTANCE = 100;
    static final long STEEPNESS_MIN_DURATION = 20 * SEC2TICKS;

    // ascent rate calculation uses this amount of gps history
    static final long ASCENT_RATE_HISTORY_DURATION = 6 * 60 * SEC2TICKS;
    static final long ASCENT_RATE_CALC_MIN_DURATION = 60 * SEC2TICKS; // minimum duration for ascent rate calculation

    HeartRateProvider hrp;

    /**
     * Previous good fix, used for raw distance and speed smoothing; bad fixes never replace it.
     */
    GPSInfo lastGPSInfo;
    /**
     * Last fix marked as a new position; its derived values are copied into each following fix
     * until another one is marked.
     */
    GPSInfo lastNewPositionGPSInfo;
    /**
     * Recent good fixes covering about SMALL_HISTORY_DISTANCE meters of raw distance; the oldest
     * one is the start point for heading calculation.
     */
    Vector<GPSInfo> gpsInfoSmallHistory;
    /**
     * Fixes within the configured altitude window, averaged into smoothAltitude.
     */
    Vector<GPSInfo> gpsInfoAltitudesHistory;
    long lastBadGPSUsedAsNewPositionTimestamp;
    static final double SMALL_HISTORY_DISTANCE = 10.0;
    SpeedAveragingBuffer sab;
    
    /**
     * Fix currently being processed; StripGpsInfoHistory measures ages against it, so it must be
     * set before that helper runs.
     */
    GPSInfo gpsInfo;
    static final int SMOOTHING_SMALL_HISTORY_SECS = 5;
    static final long SMOOTHING_SMALL_HISTORY_TICKS = SMOOTHING_SMALL_HISTORY_SECS * SEC2TICKS;
    
    /**
     * Elevation points for slope and ascent rate; each is cleared when the vertical direction
     * reverses.
     */
    Vector<ElevationPoint> historyForSteepnessCalculation;
    Vector<ElevationPoint> historyForAscentRateCalculation;
    /**
     * Highest speed seen among good fixes since construction.
     */
    double maxSpeed;
    
    static final int MAX_GPSINFOS_FILTER_COUNT = 16;
    
    /**
     * Each simplified-track calculator keeps its own point buffer.
     */
    SimplifiedTrackDistanceCalculator dpdc;
    SimplifiedTrackSpeedCalculator dpsc;
    
    /**
     * Takes the heart rate provider from the RunGPSBase singleton, so that provider must exist
     * when this object is built.
     */
    public GPSInfoValueCalculator() {
        hrp = RunGPSBase.getInstance().GetHeartRateProvider();
        lastGPSInfo = null;
        lastNewPositionGPSInfo = null;
        gpsInfoSmallHistory = new Vector<GPSInfo>();
        gpsInfoAltitudesHistory = new Vector<GPSInfo>();
        lastBadGPSUsedAsNewPositionTimestamp = 0;   
        sab = new SpeedAveragingBuffer();
        historyForSteepnessCalculation = new Vector<GPSInfoValueCalculator.ElevationPoint>();
        historyForAscentRateCalculation = new Vector<GPSInfoValueCalculator.ElevationPoint>();
        maxSpeed = 0.0;
        appNotLicenced = false;
        appNotLicencedCheckCount = 0;
        dpdc = new SimplifiedTrackDistanceCalculator();
        dpsc = new SimplifiedTrackSpeedCalculator();
    }
    
    /**
     * Set by the licence check and never cleared here; while set, every call zeroes
     * gpsInfo.distance.
     */
    boolean appNotLicenced;
    int appNotLicencedCheckCount;
    
    /**
     * Steps of this many meters or more are treated as jumps, ignored both for distance and for
     * the new-position distance test.
     */
    final double MAX_ACCEPTED_DISTANCE = 500.0;
    
    /**
     * smoothingSecs selects the speed method: 0 takes the raw speed, otherwise the averaging
     * buffer when useUphillDownhillSpeed is set, else the simplified-track speed. The heart rate
     * and swim lane overrides at the end apply to good and bad fixes alike.
     */
    public void CalculateHighLevelValues(GPSInfo gpsInfo, GPSQuality quality, double heading, int smoothingSecs, int altitudesHistorySecs, 
            boolean useUphillDownhillSpeed, boolean useHeartRateSpeed, boolean useHeartRateDistance, boolean useSwimLanesDistance, boolean useAppleWatchHeading) {
        this.gpsInfo = gpsInfo;
        
        // Window in ticks for the altitude history, e.g. 60 seconds gives 60000.
        final long ALTITUDES_HISTORY_DURATION = altitudesHistorySecs * SEC2TICKS;

        if(gpsInfo.isGood &&
            (quality == GPSQuality.good || quality == GPSQuality.weak)) {
            
            if(smoothingSecs == 0) {
                gpsInfo.douglasPeuckerSpeed = gpsInfo.speed;
            } else if(useUphillDownhillSpeed) {
                gpsInfo.douglasPeuckerSpeed = sab.getAvgSpeed(gpsInfo.speed, gpsInfo.systemTimestamp, smoothingSecs * SEC2TICKS);
             } else {
                // Simplified-track speed needs a previous good fix; on the first one
                // douglasPeuckerSpeed keeps whatever value it came with.
                if(lastGPSInfo != null) gpsInfo.douglasPeuckerSpeed = dpsc.computeSpeed(gpsInfo.latitude, gpsInfo.longitude, 
                        gpsInfo.systemTimestamp, smoothingSecs, 
                        lastGPSInfo.douglasPeuckerSpeed, lastGPSInfo.systemTimestamp);
            }
            
            if(lastGPSInfo != null) {
                // Example: a previous total of 1200 m and a 15 m step give 1215 m.
                double dist = lastGPSInfo.CalculateDistance(gpsInfo);
                // On a rejected jump, totalDistanceRaw carries the previous total unchanged.
                if(dist < MAX_ACCEPTED_DISTANCE) gpsInfo.totalDistanceRaw = lastGPSInfo.totalDistanceRaw + dist; 
                else gpsInfo.totalDistanceRaw = lastGPSInfo.totalDistanceRaw;
            }
            
            gpsInfoSmallHistory.add(gpsInfo);
            // Trimming after adding leaves at least two fixes, otherwise only those within 10 m of
            // the current raw distance.
            StripGpsInfoHistoryByDistance(gpsInfoSmallHistory, SMALL_HISTORY_DISTANCE);
            
            appNotLicencedCheckCount++;
            // The licence is checked once, on the 236th good fix.
            if(appNotLicencedCheckCount == 236) {
                LicenceManager lm = new LicenceManager();
                if(lm.getDaysLeftForTesting() < -3 && lm.GetLicenceLevel() < 5) appNotLicenced = true;
            }            
        
            // The first good fix becomes a new position and has no reference to copy from.
            if(lastNewPositionGPSInfo == null) {
                gpsInfo.isNewPosition = true;
                // am Anfang sowieso! nix mit Mittelwert-Berechnung 
            } else {
                // by default the old values are carried forward
                gpsInfo.calculatedHeading = lastNewPositionGPSInfo.calculatedHeading;
                gpsInfo.calculatedSpeed = lastNewPositionGPSInfo.calculatedSpeed;
                gpsInfo.calculatedSpeedSmoothingRange = lastNewPositionGPSInfo.calculatedSpeedSmoothingRange;
                gpsInfo.smoothAltitude = lastNewPositionGPSInfo.smoothAltitude;
           
                gpsInfo.slope = lastNewPositionGPSInfo.slope;
                gpsInfo.ascentRate = lastNewPositionGPSInfo.ascentRate;
                
                gpsInfo.douglasPeuckerDistance = lastNewPositionGPSInfo.douglasPeuckerDistance;

                // add altitude if available
                if(gpsInfo.altitude != 0.0 || lastNewPositionGPSInfo.smoothAltitude != 0.0) {
                    // An altitude of 0 counts as missing unless a smoothed altitude already
                    // exists.
                    gpsInfoAltitudesHistory.add(gpsInfo);
                }

                StripGpsInfoHistory(gpsInfoAltitudesHistory, ALTITUDES_HISTORY_DURATION);
  
                double dist = gpsInfo.CalculateDistance(lastNewPositionGPSInfo);
                // Jumps of 500 m or more never mark a new position by distance.
                if(dist < MAX_ACCEPTED_DISTANCE) {
                    if (dist > MAX_DISTANCE_WITHOUT_REC)
                        gpsInfo.isNewPosition = true;
                                    
                    else if (dist > MIN_RELEVANT_DISTANCE) {
                        // Abdrift muss nicht gewertet werden
                        int dh = Math.abs((int)gpsInfo.heading - (int)lastNewPositionGPSInfo.heading);
                        // Folds the difference into 0..180, e.g. headings 350 and 10 give 340,
                        // then 20.
                        if (dh > 180) dh = 360 - dh;
                        if (dh > MAX_DELTA_HEADING_WITHOUT_REC)
                            gpsInfo.isNewPosition = true;
                    }
                }
            
                // Only checked when distance and heading did not already decide.
                if (!gpsInfo.isNewPosition) {                
                    if (gpsInfo.TimeSpan(lastNewPositionGPSInfo) > MAX_TIME_WITHOUT_RECORDING)
                        gpsInfo.isNewPosition = true;
                    
                    else if (
                            Math.abs(lastNewPositionGPSInfo.speed - gpsInfo.speed) >= MIN_RELEVANT_SPEED_DELTA ||
                            (lastNewPositionGPSInfo.speed > NO_MOVE_SPEED && gpsInfo.speed < NO_MOVE_SPEED) || // Stillstand, sonst zu langsam
                            Math.abs(lastNewPositionGPSInfo.altitude - gpsInfo.altitude) >= MIN_RELEVANT_ALTITUDE_DELTA) {
                        
                        gpsInfo.isNewPosition = true;
                    }
                }
    
                // The heading is refreshed only when the oldest small-history fix lies at least 5
                // m away and within 8000 ticks; otherwise the carried-forward heading stays.
                if(gpsInfoSmallHistory.size() > 0) {
                    GPSInfo f = gpsInfoSmallHistory.elementAt(0); 
                    if(f.CalculateDistance(gpsInfo) >= MIN_RELEVANT_DISTANCE_FOR_HEADING_CALCULATION &&
                        gpsInfo.TimeSpan(f) <= MAX_RELEVANT_TIME_FOR_HEADING_CALCULATION) {
                       
                        if(useAppleWatchHeading) {
                            // With useAppleWatchHeading the device heading is used as is, instead
                            // of a bearing between two fixes.
                            gpsInfo.calculatedHeading = gpsInfo.heading;
                        } else gpsInfo.calculatedHeading = f.CalculateHeading(gpsInfo);
               
                        int dh = Math.abs((int)gpsInfo.calculatedHeading - (int)lastNewPositionGPSInfo.calculatedHeading);
                        if (dh > 180) dh = 360 - dh;
                        if (dh > MAX_DELTA_HEADING_WITHOUT_REC)
                            gpsInfo.isNewPosition = true;                
                    }
                    
                    // Todo: Altitude bezogen auf Distanz statt auf Zeit machen 
                    if(gpsInfoAltitudesHistory.size() > 2) {
                        // Span from the oldest altitude sample to the current fix.
                        long timeFrame = gpsInfo.TimeSpan(gpsInfoAltitudesHistory.elementAt(0));
                            
                        // Recomputed when no smoothed altitude is known yet or when the history
                        // covers at least half the window, e.g. 30 s of a 60 s window; otherwise
                        // the carried value stays.
                        if(gpsInfo.smoothAltitude == 0 || Double.isNaN(gpsInfo.smoothAltitude)
                                || timeFrame >= (ALTITUDES_HISTORY_DURATION >> 1)) { // just the last half ..
                            
                            gpsInfo.smoothAltitude = AvgAltitude(gpsInfoAltitudesHistory);
                        } 
                    }
                }
            }
        
            // Runs for every good fix, including the first, so the elevation histories get each
            // smoothed altitude.
            gpsInfo.slope = ComputeSteepness(gpsInfo.totalDistanceRaw, gpsInfo.smoothAltitude, gpsInfo.systemTimestamp);
            gpsInfo.ascentRate = ComputeAscentRate(gpsInfo.smoothAltitude, gpsInfo.systemTimestamp);        
            
            // A new top speed forces a new position.
            if(gpsInfo.speed > maxSpeed) {
                maxSpeed = gpsInfo.speed;
                // Höchstgeschwindigkeit ist immer New Position
                gpsInfo.isNewPosition = true; 
            }

            if (gpsInfo.isNewPosition) {
                lastNewPositionGPSInfo = gpsInfo;
                
                // Only new positions reach the simplified-track distance, which keeps its point
                // buffer small.
                gpsInfo.douglasPeuckerDistance = dpdc.computeDistance(gpsInfo.latitude, gpsInfo.longitude);
                if(gpsInfo.douglasPeuckerDistance > gpsInfo.totalDistanceRaw) { // simplified distance must not exceed the raw distance
                    Log.d(ThisApplication.appName, "GPSInfoValueCalc: douglasPeuckerDistance (" + gpsInfo.douglasPeuckerDistance + "m) > totalDistanceRaw (" + gpsInfo.totalDistanceRaw + ")");
                    gpsInfo.douglasPeuckerDistance = gpsInfo.totalDistanceRaw;
                }
            } 
            
            // Only good fixes become the reference for the next distance step.
            lastGPSInfo = gpsInfo;   
        } else {
            // Bad GPS breaks speed smoothing, so the next good fix starts from empty buffers.
            gpsInfoSmallHistory.clear();
            dpsc.resetBuffer();
            sab.resetBuffer();
            
            // with bad GPS, still mark a new position at least every MAX_TIME_WITHOUT_RECORDING
            if (gpsInfo.systemTimestamp - lastBadGPSUsedAsNewPositionTimestamp > MAX_TIME_WITHOUT_RECORDING) {
                gpsInfo.isNewPosition = true;
                lastBadGPSUsedAsNewPositionTimestamp = gpsInfo.systemTimestamp;
            }
        }
        
        if(useHeartRateSpeed && hrp.HasSpeed()) {
            gpsInfo.douglasPeuckerSpeed = hrp.GetSpeed();
        }
        
        if (useHeartRateDistance && hrp.HasDistance()) {
            gpsInfo.douglasPeuckerDistance = hrp.GetDistance();
        }
               
        if (useSwimLanesDistance) {
            gpsInfo.douglasPeuckerDistance = SwimLaneDetector.getInstance().addHeadingAndGetDistance(heading);
        }
        
		// Once the flag is set, distance is zeroed on every later call.
		if(appNotLicenced) {
			gpsInfo.distance = 0;
        }       
    }
    
    // removes entries older than the given duration
    void StripGpsInfoHistory(Vector<GPSInfo> history, long duration) {
        // Removes from the front while the oldest entry is older than duration relative to
        // gpsInfo; this relies on entries being in time order.
        while (history.size() > 0) {
            if(gpsInfo.TimeSpan(history.elementAt(0)) > duration) 
                history.remove(0);
            else break;
        }
    }
    
    /**
     * Drops leading fixes that lie more than minDist behind the current raw distance, keeping at
     * least two; e.g. at 500 m with minDist 10 it drops fixes below 490 m.
     */
    void StripGpsInfoHistoryByDistance(Vector<GPSInfo> history, double minDist) {
        double minTh = gpsInfo.totalDistanceRaw - minDist;
        while (history.size() > 2) {        
            if(history.elementAt(0).totalDistanceRaw < minTh) 
                history.remove(0);
            else break;
        }
    }

    // Takes a plain average, so values that change a lot in the history are not smoothed out.
    
    double AvgAltitude(Vector<GPSInfo> history) {
        // Sums altitudes despite the variable name; the caller passes more than two entries, so
        // the division is never by zero.
        double sumSteepness = 0;
        Iterator<GPSInfo> i = history.iterator();
        while(i.hasNext()) {
            GPSInfo g = i.next();        
            sumSteepness += g.altitude; 
        }
     
        return (double)sumSteepness / (double)history.size();
    }
    
    /**
     * Compares the new altitude with the last stored elevation. If that direction differs from the
     * history's own direction (a flat history reports 0), the history is cleared, so slope and
     * rate restart from the turning point. An equal altitude or fewer than two points leave it
     * unchanged.
     */
    void StripElevationHistoryByDirectionChange(Vector<ElevationPoint> history, double alti) {
        int s = history.size();
        if(s < 2) return;
        ElevationPoint p = history.elementAt(s-1);
        if (p.elevation == alti) return;
        int currDir = p.elevation < alti ? 1 : -1;
        if (currDir != GetDirectionOfVerticalMovement(history)) {
            // Direction change
            history.clear();
        }
    }

    /**
     * Walks back to the first point whose elevation differs from the last one: 1 if that point is
     * lower (rising), -1 if it is higher, 0 if all are equal.
     */
    private short GetDirectionOfVerticalMovement(Vector<ElevationPoint> history) {
        int s = history.size();
        if(s < 2) return 0;
        ElevationPoint p = history.elementAt(s-1);
        
        for(int i=s-1;i>=0;i--) {
            double a = history.elementAt(i).elevation;
            if (a == p.elevation) continue;
            if (a < p.elevation) return 1;
            return -1;
        }
        return 0;
    }
    
    
    /**
     * One sample of the elevation histories; the ascent rate fills only elevation and timestamp.
     */
    class ElevationPoint
    {
        public double distance;
        public double elevation;
        public long timestamp;
    }
    
    /**
     * The newest point's distance equals currDistance, so the loop stops before the history
     * empties.
     */
    void StripHistoryForSteepnessCalculation(double currDistance, long timestamp) {    
        while (currDistance - historyForSteepnessCalculation.elementAt(0).distance > STEEPNESS_RELEVANT_DISTANCE) {
            historyForSteepnessCalculation.remove(0);
        }
    }
    
    // in percent
    double ComputeSteepness(double distance, double alti, long timestamp) {
        // A NaN altitude gives 0 and leaves the history untouched.
        if (Double.isNaN(alti)) return 0;
        StripElevationHistoryByDirectionChange(historyForSteepnessCalculation, alti);
        ElevationPoint ep = new ElevationPoint();
        ep.distance = distance;
        ep.elevation = alti;
        ep.timestamp = timestamp;
        historyForSteepnessCalculation.add(ep);
        StripHistoryForSteepnessCalculation(distance, timestamp);
        
        if (historyForSteepnessCalculation.size() > 1) {
            ElevationPoint start = historyForSteepnessCalculation.elementAt(0);
            double distDiff = distance - start.distance;
            long timeDiff = timestamp - start.timestamp;
            // Example: a 10 m rise over 200 m from the oldest kept point, after more than 20 s,
            // gives 5 percent.
            if (distDiff > 0 && distDiff > STEEPNESS_MIN_DISTANCE && timeDiff > STEEPNESS_MIN_DURATION) { 
                return (alti - start.elevation) / distDiff * 100;
            }
        }
        return 0;            
    }
    
    void StripHistoryForAscentRateCalculation(long timestamp) {
        // The newest point has the current timestamp, so the loop never empties the history.
        while (timestamp - historyForAscentRateCalculation.elementAt(0).timestamp > ASCENT_RATE_HISTORY_DURATION) {
            historyForAscentRateCalculation.remove(0);
        }
    } 
    
    double ComputeAscentRate(double alti, long timestamp) {
        if (Double.isNaN(alti)) return 0;
        StripElevationHistoryByDirectionChange(historyForAscentRateCalculation, alti);
        ElevationPoint ep = new ElevationPoint();
        ep.elevation = alti;
        ep.timestamp = timestamp;
        historyForAscentRateCalculation.add(ep);
        StripHistoryForAscentRateCalculation(timestamp);
        
        if (historyForAscentRateCalculation.size() > 1) {
            ElevationPoint start = historyForAscentRateCalculation.elementAt(0);
            long timeDiff = timestamp - start.timestamp;
            // Example: a 12 m rise over 120000 ticks gives 12 * 60000 / 120000 = 6 m per minute;
            // less than a minute of history gives 0.
            if (timeDiff > ASCENT_RATE_CALC_MIN_DURATION) { 
                // ascent rate in meters per minute
                return (alti - start.elevation) * 1000.0 * 60.0 / timeDiff;
            }
        }
        return 0;
    }
}

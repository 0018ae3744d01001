/*
 * Computes ascent and descent with hysteresis. Samples are grouped into distance bins of
 * SCALE_SIZE_M and averaged. When a sample falls into a new bin, the finished bin's average is
 * passed to ComputeElevation(double). That method keeps adding changes while they follow the
 * current direction. A change against the current direction, or one made while no direction is
 * set, counts only when it reaches SIGNIFICANT_ALTITUDE_DELTA from the held baseline. The first
 * real altitude only becomes the baseline.
 */
package de.alsanor.framework.rungps.coreuv.data.elevation;

public class ElevationComputerOrig {

    // ignores altitude differences below
    final double SIGNIFICANT_ALTITUDE_DELTA = 12.0;

    final double SCALE_SIZE_M = 15.0;

    public double elevationUp = 0;

    public double elevationDown = 0;

    /**
     * Set by the first significant change; only Reset returns it to undefined.
     */
    ElevationDirection elevationDirection = ElevationDirection.undefined;

    /**
     * Negative infinity marks that no baseline exists yet.
     */
    double lastAltitude = Double.NEGATIVE_INFINITY;

    boolean hasOnlyBeenZeroAltitudeSoFar = true;

    int lastX = 0;

    double avgAltitudeCurrentBsynchronized = 0.0;

    int numberOfSamplesInCurrentBsynchronized = 0;

    public ElevationComputerOrig() {
    }

    public void ComputeElevation(double distanceMeters, double altitude) {

        // Bins are centred on multiples of 15 m: 22 m gives 1.47 and rounds to bin 1, while 23 m
        // gives 1.53 and rounds to bin 2.
        final int x = (int) Math.round(distanceMeters / SCALE_SIZE_M);

        if (x != lastX) {

            // A bin is flushed only when a sample from another bin arrives, so the newest bin's
            // average is not yet counted. If the first sample lands outside bin 0, the initial 0.0
            // average is flushed and only sets a zero baseline.
            ComputeElevation(avgAltitudeCurrentBsynchronized);

            avgAltitudeCurrentBsynchronized = altitude;

            numberOfSamplesInCurrentBsynchronized = 1;

            lastX = x;

        } else {

            // Running mean. With two samples averaging 100, a new 106 gives (2*100+106)/3 = 102.
            avgAltitudeCurrentBsynchronized = (numberOfSamplesInCurrentBsynchronized
                    * avgAltitudeCurrentBsynchronized + altitude)
                    / (numberOfSamplesInCurrentBsynchronized + 1);

            numberOfSamplesInCurrentBsynchronized++;

        }

    }

    void ComputeElevation(double altitude) {

        double altitudeDelta = altitude - lastAltitude;

        if (altitudeDelta == 0) {

            // no altitude change

        } else {

            // A value passes this check only when a baseline exists and a nonzero finite altitude
            // has already been stored. Otherwise the value just becomes the new baseline.
            if (lastAltitude != Double.NEGATIVE_INFINITY && !hasOnlyBeenZeroAltitudeSoFar) {

                if (elevationDirection == ElevationDirection.up && altitudeDelta > 0) {

                    elevationUp += altitudeDelta;

                } else if (elevationDirection == ElevationDirection.down && altitudeDelta < 0) {

                    elevationDown -= altitudeDelta;

                } else {

                    if (altitudeDelta > 0) {

                        if (altitudeDelta >= SIGNIFICANT_ALTITUDE_DELTA) {

                            elevationDirection = ElevationDirection.up;

                            elevationUp += altitudeDelta;

                        } else {

                            // Returning early keeps lastAltitude, so small opposing steps add up
                            // against the same baseline. Going up from 100, a bin at 95 is
                            // ignored; a later bin at 87 (-13) switches to down and adds 13.
                            return;

                        }

                    } else {

                        if (-altitudeDelta >= SIGNIFICANT_ALTITUDE_DELTA) {

                            elevationDirection = ElevationDirection.down;

                            elevationDown -= altitudeDelta;

                        } else {

                            return;

                        }

                    }

                }

            }

            lastAltitude = altitude;

            if (hasOnlyBeenZeroAltitudeSoFar) {

                if (altitude != 0) {

                    if (!Double.isInfinite(altitude) && !Double.isNaN(altitude)) {

                        hasOnlyBeenZeroAltitudeSoFar = false;

                    }

                }

            }

        }

    }

    /**
     * Also clears the pending bin and bin index, so the next sample starts a fresh average.
     */
    public void Reset() {

        elevationUp = 0;

        elevationDown = 0;

        elevationDirection = ElevationDirection.undefined;

        lastAltitude = Double.NEGATIVE_INFINITY;

        hasOnlyBeenZeroAltitudeSoFar = true;

        avgAltitudeCurrentBsynchronized = 0.0;

        numberOfSamplesInCurrentBsynchronized = 0;

        lastX = 0;

    }

}

/*
 * Turns a stream of (distance, altitude) samples into total ascent and descent. Each accepted
 * sample is appended to a sliding window called history. StripHistory then moves points lying more
 * than smoothingResolutionM behind the newest one into archived totals. SimplifyHistory reduces
 * the window to its first point, its extremes and its last point. ComputeTotalAscentDescent adds
 * the window's rises and falls to the archived sums and publishes the result in elevationUp and
 * elevationDown. No sample is used until a nonzero finite altitude arrives.
 */
package de.alsanor.framework.rungps.coreuv.data.elevation;

import java.util.Vector;

public class ElevationComputer {

    /**
     * Window width in metres, measured back from the newest distance; an older point at the front
     * is archived.
     */
    double smoothingResolutionM = 1000;

    public double elevationUp = 0;

    public double elevationDown = 0;

    /**
     * Rises and falls between archived points only. They are never recomputed, so a later
     * simplification of the window cannot change them.
     */
    double elevationUpArchived = 0;

    double elevationDownArchived = 0;

    /**
     * Stays true while every altitude seen so far was zero, infinite or NaN; such samples are
     * discarded.
     */
    boolean hasOnlyBeenZeroAltitudeSoFar = true;

    class ElevationPoint {

        public double elevation;

        public double distance;

    }

    Vector<ElevationPoint> history = new Vector<ElevationPoint>();

    /**
     * Baseline for the next archived difference and the starting point for the window sum; null
     * until the first point leaves the window.
     */
    ElevationPoint lastArchivedElevationPoint = null;

    public void setSmoothingResolution(double smoothingResolutionM) {

        this.smoothingResolutionM = smoothingResolutionM;

    }

    /**
     * Requires a non-empty history. The point just added has distance equal to currentDistanceM,
     * so with a non-negative resolution it is never removed. Example: with resolution 1000 and
     * current distance 2500, a front point at 1400 (1100 behind) is archived.
     */
    void StripHistory(double currentDistanceM) {

        while (((currentDistanceM - history.elementAt(0).distance) > smoothingResolutionM)) {

            ElevationPoint newArchivedPoint = history.elementAt(0);
            history.remove(0);

            // The first archived point only sets the baseline and adds nothing.
            if (this.lastArchivedElevationPoint != null) {

                double elevationDiff = (newArchivedPoint.elevation - this.lastArchivedElevationPoint.elevation);

                if (elevationDiff > 0) {

                    this.elevationUpArchived += elevationDiff;

                } else {

                    // Subtracting a negative difference adds its size; a zero difference also
                    // lands here and changes nothing.
                    this.elevationDownArchived -= elevationDiff;

                }

            }

            this.lastArchivedElevationPoint = newArchivedPoint;

        }

    }

    /**
     * Keeps at most four points in path order: first, the earlier extreme, the later extreme,
     * last. Elevations 100, 120, 90, 110 give first 100, high 120, low 90, last 110, so the totals
     * are ascent 40 and descent 30, the same as for all points.
     */
    void SimplifyHistory() {

        if (history.size() < 3) {

            return;

        }

        // The sentinels lose to any finite elevation. Strict comparisons keep the earliest point
        // on ties.
        ElevationPoint highestPoint = new ElevationPoint();

        ElevationPoint lowestPoint = new ElevationPoint();

        highestPoint.elevation = -Double.MAX_VALUE;

        lowestPoint.elevation = Double.MAX_VALUE;

        for (ElevationPoint ep : history) {

            if (ep.elevation > highestPoint.elevation) {

                highestPoint = ep;

            }

            if (ep.elevation < lowestPoint.elevation) {

                lowestPoint = ep;

            }

        }

        ElevationPoint firstPoint = history.elementAt(0);

        ElevationPoint lastPoint = history.elementAt(history.size() - 1);

        history.clear();

        // If all elevations are equal, both extremes are the first point and the else branch adds
        // it twice, which only adds a zero difference.
        if (lowestPoint.distance < highestPoint.distance) {

            // high point comes after low point

            if (lowestPoint != firstPoint) {

                history.add(firstPoint);

            }

            history.add(lowestPoint);

            history.add(highestPoint);

            if (highestPoint != lastPoint) {

                history.add(lastPoint);

            }

        } else {

            // low point comes after high point

            if (highestPoint != firstPoint) {

                history.add(firstPoint);

            }

            history.add(highestPoint);

            history.add(lowestPoint);

            if (lowestPoint != lastPoint) {

                history.add(lastPoint);

            }

        }

    }

    /**
     * The window counts only once something has been archived. Until the first point falls more
     * than the resolution behind, both totals stay at the archived sums (zero).
     */
    void ComputeTotalAscentDescent() {

        double totalAscent = elevationUpArchived;

        double totalDescent = elevationDownArchived;

        ElevationPoint lastP = this.lastArchivedElevationPoint;

        if (lastP != null) {

            for (ElevationPoint p : history) {

                double elevationDiff = (p.elevation - lastP.elevation);

                if (elevationDiff > 0) {

                    totalAscent += elevationDiff;

                } else {

                    totalDescent -= elevationDiff;

                }

                lastP = p;

            }

        }

        elevationUp = totalAscent;

        elevationDown = totalDescent;

    }

    /**
     * Public entry point. The order add, strip, simplify, total is needed so that the totals
     * reflect the window after it has been trimmed and reduced.
     */
    public void ComputeElevation(double distanceM, double altitude) {

        if (hasOnlyBeenZeroAltitudeSoFar) {

            if (altitude != 0) {

                if (!Double.isInfinite(altitude) && !Double.isNaN(altitude)) {

                    hasOnlyBeenZeroAltitudeSoFar = false;

                }

            }

        }

        if (hasOnlyBeenZeroAltitudeSoFar) {

            return;

        }

        // Only the newest point is compared, by exact equality, so a sample with a repeated
        // distance is dropped before it can touch the window.
        if (history.size() > 0) {

            // ignore multiple measurements for same distance

            // e.g. when device is at standstill

            if (history.elementAt(history.size() - 1).distance == distanceM) {

                return;

            }

        }

        ElevationPoint newPoint = new ElevationPoint();

        newPoint.distance = distanceM;

        newPoint.elevation = altitude;

        history.add(newPoint);

        StripHistory(distanceM);

        SimplifyHistory();

        ComputeTotalAscentDescent();

    }

    /**
     * Returns to the initial state, so altitude is ignored again until a nonzero value arrives.
     */
    public void Reset() {

        elevationUp = 0;

        elevationDown = 0;

        elevationUpArchived = 0;

        elevationDownArchived = 0;

        history.clear();

        hasOnlyBeenZeroAltitudeSoFar = true;

        lastArchivedElevationPoint = null;

    }

}

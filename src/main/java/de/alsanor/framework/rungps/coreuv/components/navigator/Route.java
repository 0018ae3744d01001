/*
 * Models a navigable route as a simplified list of track positions and follows a moving user along
 * it. A route file (KML or GPX), a training protocol or an online-routed track is passed through
 * computeAscentDescent, SimplifyTrack, ComputeInverseDistances and FindTurningPoints; a single
 * waypoint instead gives a one-point track. At runtime, Update takes each new position, projects
 * the track onto a flat sky plane around a reference position, picks the nearest segment, decides
 * whether the user is off route and may ask the online router for a new route.
 * FindNextTurningPoint, the distance getters and the virtual trainer read the segment index,
 * position index, distance from route and heading fields that Update leaves behind. The sky
 * projection array is also the lock that guards those projected coordinates.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator;

import de.alsanor.framework.rungps.coreuv.components.navigator.online_routing.OnlineRouter;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.elevation.ElevationComputer;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.geo_data.GPX;
import de.alsanor.framework.rungps.frameworks.geo_data.KML;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class Route {

    /**
     * Update counts a track point as reached while the user is no farther than this from it, and
     * it uses the same limit to detect arrival at the last point.
     */
    public final double POSITION_REACHED_DISTANCE = 35.0;
    /**
     * In FindTurningPoints, the consecutive neighbours closer than this to a candidate point make
     * up its window, and the window edges set the opening angle.
     */
    public final double TURNING_POINT_RELEVANCE_RADIUS = 35.0;
    /**
     * For a temporary off-route turning point, the far point of the angle is moved along the track
     * until it is at least this far from the intersection, so that the angle is not measured over
     * a near-zero leg.
     */
    public final double OFFROUTE_HEADING_CALCULATION_MIN_DISTANCE = 15.0;
    /**
     * Update marks the user off route once the distance to the current segment exceeds this, but
     * only on tracks with more than one point.
     */
    public final double MAX_ALLOWED_DISTANCE_FROM_ROUTE = 28.0;
    /**
     * While on route, the user's heading may differ from the leg leading into the next turning
     * point by this many degrees before turning point output is suppressed.
     */
    public final double MAX_ALLOWED_HEADING_DELTA_FOR_ON_ROUTE_NAVIGATION = 60.0;
    /**
     * Heading tolerance used by FindNextTurningPoint both far off route and when the last turning
     * point distance was over 100.
     */
    public final double MAX_ALLOWED_HEADING_DELTA_FOR_ROUTE_NAVIGATION = 80.0;
    /**
     * SimplifyTrack keeps a point only when the distance from the last kept point times the
     * heading change in degrees exceeds this: 20 × 60 = 1200 keeps it, 20 × 40 = 800 drops it.
     */
    public final double TRACK_OPTIMIZER_MAGIC_CONST = 1000.0;
    /**
     * Update's off-route search only looks back this far along the track behind the current
     * position, and 200 times this value caps the distance at which it will snap to a new segment.
     */
    public final double MAX_BACKWARD_ROUTE_SEARCH_DISTANCE = 500.0;
    /**
     * Measured in Ticker ticks: after returning to the route, pause mode can hold for this long
     * after the last off-route update.
     */
    public final long NAV_PAUSE_TIME_WHEN_CHANGING_OFFROUTE_TO_ONROUTE = 7000;
    /**
     * Pause mode after rejoining the route is only entered while the last measured turning point
     * distance is below this.
     */
    public final double PAUSE_MODE_MAX_DIST_FROM_NEXT_TURNING_POINT = 200.0;
    /**
     * When the last turning point distance is above this and the heading is off by more than the
     * route tolerance, FindNextTurningPoint reports no turning point.
     */
    public final double HEADING_CONSTRAINT_MIN_DIST_FROM_NEXT_TURNING_POINT = 100.0;
    /**
     * A temporary turning point back to the route is only built after the user has been at least
     * this far from the route during the current off-route span.
     */
    public final int REQUIRED_DIST_FROM_ROUTE_FOR_ALT_TURNING_POINT_CALCULATION = 50;
    /**
     * Turn threshold used once crossroads-based routing is active, so that smaller bends at
     * crossroads still count as turns.
     */
    public final int TURN_THRESHOLD_WITH_CROSSROADS = 12;

    /**
     * Default turn threshold in degrees; IsTurn requires the absolute angle to be strictly above
     * it.
     */
    public static final int STANDARD_TURN_THRESHOLD = 30;

    /**
     * if you are off route and farther than that distance from the route, the
     * system will recommend going back to the line of the route by calculating
     * a corresponding intersection point on a line to the off-route position
     */
    public static int bringMeBackToRouteDistanceFromRoute = 70;
    /**
     * Name of the route file inside the routes directory, or a synthetic "<online-lat-lon>" tag
     * that Update checks before dynamic rerouting.
     */
    String filename;
    String name;
    String description;
    private String owner, sport;
    private String cityName, countryName, url;
    /**
     * Reference point of the last sky projection; Compute2DCoordinates compares against it to skip
     * reprojection, and findClosesetRouteSegmentIndex projects with it.
     */
    Position posRef = new Position();
    /**
     * Bounds of the projected track, reset and refilled on every reprojection.
     */
    double minX, maxX, minY, maxY;
    /**
     * Projected coordinates parallel to simplifiedTrack, index for index; it is also used as a
     * monitor by the readers and by Update.
     */
    Coord2[] simplifiedTrackSkyProjection = new Coord2[0];
    /**
     * Track distance from each simplified point to the last point; entry 0 equals totalLength and
     * the last entry is 0.
     */
    double[] inverseDistancesTable = new double[0];
    Vector<Position> simplifiedTrack = new Vector<Position>();
    /**
     * Heading from the user toward the current track point or, when far off route, toward the
     * intersection point; Update sets it and FindNextTurningPoint compares against it.
     */
    double recommendedHeading = 0;
    /**
     * Message left by Load when reading fails; the constructor does not throw.
     */
    String error;
    private double ascentM;

    private double descentM;

    /**
     * Index of the end point of the segment the user is matched to; segment i runs from point i-1
     * to point i, and 0 means only the first point is used.
     */
    int currentSegmentIndex;
    /**
     * Index of the first track point that is farther than POSITION_REACHED_DISTANCE from the user,
     * clamped to the last point.
     */
    int currentPositionIndex;
    /**
     * Set first from the raw track by computeAscentDescent, then replaced with the simplified
     * track length by ComputeInverseDistances when the track is not empty.
     */
    double totalLength;
    /**
     * Distance from the user to the point at currentPositionIndex, as computed in Update's skip
     * loop.
     */
    double distanceToNextTrackPoint;
    double distanceFromRoute;
    /**
     * Zero means no off-route span is running; otherwise it holds the tick at which the span or
     * the last reroute started, and rerouting waits on it.
     */
    long offRouteStartTimestamp = 0;
    /**
     * Last tick at which the off-route segment search ran; it throttles that search to once per
     * pathCorrectionPauseTime.
     */
    long lastPathCorrectionTimeStamp = 0;
    long pathCorrectionPauseTime = 5000;
    /**
     * Start of Update's off-route search; it only ever moves forward, which keeps points more than
     * 500 behind out of the search.
     */
    int backwardRouteSearchStartIndex = 1;
    /**
     * Projected and geographic point on the current segment that Update computes while far off
     * route; it is used as the target and as the corner of the temporary turning point.
     */
    Coord2 intersectionOfNavDirectionWithRoute2D = new Coord2();
    Position intersectionOfNavDirectionWithRoute = new Position();
    /**
     * Tick of the last Update that found the user off route, used to time pause mode after
     * rejoining.
     */
    long lastOffRouteTimeStamp = 0;
    /**
     * Set by Update when the last track point comes within reach; nothing shown here resets it.
     */
    public boolean ArrivedAtDestination = false;
    public boolean AlreadySaidThatWeArrivedAtDestination = false;
    /**
     * Distance cached by GetDistanceToNextTurningPoint; it is reset to 0 when there is no turning
     * point and read by FindNextTurningPoint and the pause mode check.
     */
    double lastDistanceFromTurningPoint = 0.0;
    boolean isOffRoute = false;
    /**
     * maximum distance from route that was determined while being off route, we
     * use this to decide whether a temporary turning point back to the route is
     * set up
     */
    int maxDistFromRouteInThisOffRouteSpan = 0;
    /**
     * True for a short time after the user rejoins the route near a turning point, as decided in
     * the else branch of Update's off-route check.
     */
    boolean isInPauseModeAfterChangingFromOffRouteToOnRoute = false;

    /**
     * Only true when requested and enabled in the configuration; SimplifyTrack then keeps every
     * crossroad point and FindTurningPoints only accepts crossroad points.
     */
    boolean hasCrossroads = false;
    /**
     * Crossroad points counted in the raw track by computeAscentDescent.
     */
    int nrOfCrossroads = 0;

    /**
     * Minimum absolute opening angle in degrees that FindTurningPoints accepts as a turn.
     */
    private int turnThreshold = STANDARD_TURN_THRESHOLD;

    /**
     * Orders by absolute angle, descending, so the sharpest turn comes first and left and right
     * turns of equal size tie. Collections.sort is stable, so ties keep track order.
     */
    public class TurningPointComparator implements Comparator<TurningPoint> {
        @Override
        public int compare(TurningPoint tp0, TurningPoint tp1) {
            int i0 = Math.abs(tp0.angle);
            int i1 = Math.abs(tp1.angle);
            if (i0 > i1)
                return -1;
            if (i0 < i1)
                return 1;
            return 0;
        }
    }

    /**
     * Accepted turning points in comparator order, sharpest first, not in track order, so lookups
     * scan the whole list for the nearest index.
     */
    Vector<TurningPoint> turningPoints = new Vector<TurningPoint>();
    /**
     * Stays -1 in the shown code, so the cached-result check in FindNextTurningPoint compares
     * against -1.
     */
    int lastTurningPointSearchIndex = -1;
    /**
     * The current and following turning points found by the last FindNextTurningPoint call; the
     * angle and distance getters read them.
     */
    TurningPoint nextTurningPoint, nextPlusOneTurningPoint;

    // virtual training partner
    /**
     * you are slower than the virtual trainer if negative (seconds) example: -230
     * means that virtual trainer is 3.8 minutes ahead of you
     */
    int virtualLeadSec = Integer.MIN_VALUE;
    /**
     * Interpolated position of the virtual partner, or a new Position at (0,0) when no partner can
     * be placed.
     */
    Position trainingPartnerPosition = new Position();
    /**
     * Track distance between the partner and the user, Double.MAX_VALUE when unknown; see
     * ComputeTrainingPartnerPosition for the sign.
     */
    double distanceFromTrainingPartner = Double.MAX_VALUE;
    /**
     * A temp waypoint that UpdateVirtualTrainer adds to and removes from the shared Waypoints list
     * to show the partner.
     */
    Waypoint trainingPartnerWaypoint = new Waypoint();

    /**
     * only set for a route built from a single user waypoint whose position
     * may change
     */
    Waypoint updateablePositionWaypoint = null;

    /**
     * Loads the file from the routes directory; a failure leaves error set and an empty track
     * instead of throwing.
     */
    public Route(String filename, boolean loadTrack, boolean revertTrack) {
        super();
        this.filename = filename;
        initTrainingPartnerWaypoint();
        Load(loadTrack, revertTrack);
    }

    /**
     * Builds a route from the recorded Position entries of a training profile, optionally
     * reversed, so that it can be followed again with a virtual partner.
     */
    public Route(TrainingProfile tp, boolean revertTrack, boolean takeSecondsFromGPS) {
        super();
        initTrainingPartnerWaypoint();

        // collect the positions of the training protocol
        Vector<Position> track = new Vector<Position>();
        int totalTime = 0;
        // Reversal needs the total duration, taken from the last protocol entry's elapsedTime in
        // milliseconds, so that times can be mirrored.
        if (revertTrack && tp.getTrainingProtocol().size() > 0) {
            TrainingEntry tr = tp.getTrainingProtocol().elementAt(
                    tp.getTrainingProtocol().size() - 1);
            totalTime = (int) (tr.elapsedTime / 1000);
        }

        // Both the profile and its protocol vector are locked while iterating, so no entries are
        // added during the copy.
        synchronized (tp) {
            synchronized (tp.getTrainingProtocol()) {
                for (TrainingEntry tr : tp.getTrainingProtocol()) {
                    // This writes into the profile's own Position objects, because the track holds
                    // those same objects rather than copies.
                    if (takeSecondsFromGPS) tr.position.elapsedTimeSec = (int) (tr.elapsedTime / 1000);
                    if (tr.type == TrainingEntryType.Position) {
                        if (revertTrack) {
                            // Mirrors the time so it counts from the new start: with a total of
                            // 600 s, a point at 100 s becomes 500 s.
                            if (takeSecondsFromGPS) tr.position.elapsedTimeSec = totalTime - tr.position.elapsedTimeSec;
                            // Inserting at index 0 reverses the order as the entries are read.
                            track.insertElementAt(tr.position, 0);
                        } else {
                            track.add(tr.position);
                        }
                    }
                }
            }
        }
        computeAscentDescent(track);
        SimplifyTrack(track);
        ComputeInverseDistances();
        FindTurningPoints();
    }

    /**
     * A one-point route toward a waypoint; no simplification or turning point search runs, and the
     * distance table holds a single 0.
     */
    public Route(Waypoint updateablePositionWaypoint) {
        super();
        this.name = updateablePositionWaypoint.name;
        this.description = "";
        simplifiedTrack.add(updateablePositionWaypoint.position);
        inverseDistancesTable = new double[1];
        // Only user waypoints of kind "USR" are kept as updateable, which makes Update copy their
        // current position into the track on each call.
        if (updateablePositionWaypoint.kind.equals("USR"))
            this.updateablePositionWaypoint = updateablePositionWaypoint;
        initTrainingPartnerWaypoint();
    }

    /**
     * Builds a route from a track returned by online routing, tagged with a synthetic filename
     * from the source coordinates.
     */
    public Route(Vector<Position> track, Position trackSource, boolean hasCrossroads) {
        super();
        this.filename = "<online-" + trackSource.latitude + "-"
                + trackSource.longitude + ">";
        // Must run before simplification and the turning point search, because both read
        // hasCrossroads.
        setHasCrossroads(hasCrossroads);

        computeAscentDescent(track);
        SimplifyTrack(track);
        ComputeInverseDistances();
        FindTurningPoints();
    }

    public static void SetBringMeBackToRouteDistanceFromRoute(
            int bringMeBackToRouteDistanceFromRoute) {
        Route.bringMeBackToRouteDistanceFromRoute = bringMeBackToRouteDistanceFromRoute;
    }

    public void SetPathCorrectionPauseTime(long pathCorrectionPauseTime) {
        this.pathCorrectionPauseTime = pathCorrectionPauseTime;
    }

    public int getNrOfCrossroads() {
        return nrOfCrossroads;
    }

    /**
     * The configuration can veto crossroads routing, and only an active setting lowers
     * turnThreshold to TURN_THRESHOLD_WITH_CROSSROADS.
     */
    public void setHasCrossroads(boolean hasCrossroads) {
        this.hasCrossroads = hasCrossroads;
        if (!RunGPSBase.getInstance().getConfiguration()
                .getDoCrossroadsBasedRouting())
            this.hasCrossroads = false;
        if (this.hasCrossroads) {
            // crossroads
            turnThreshold = TURN_THRESHOLD_WITH_CROSSROADS;
        }
    }

    public boolean IsOffRoute() {
        return isOffRoute;
    }

    public boolean IsInPauseModeAfterChangingFromOffRouteToOnRoute() {
        return isInPauseModeAfterChangingFromOffRouteToOnRoute;
    }

    public String GetFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public String getSport() {
        return sport;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getUrl() {
        return url;
    }

    public int getCurrentPositionIndex() {
        return currentPositionIndex;
    }

    /**
     * Out-of-range indices are ignored, so the index always stays valid for the track.
     */
    public void setCurrentPositionIndex(int currentPositionIndex) {
        if (currentPositionIndex < 0 || currentPositionIndex >= simplifiedTrack.size())
            return;
        this.currentPositionIndex = currentPositionIndex;
    }

    public boolean IsFirstTrackPosition() {
        if (currentPositionIndex == 0)
            return true;
        else
            return false;
    }

    public boolean IsFinalTrackPosition() {
        if (currentPositionIndex == simplifiedTrack.size() - 1)
            return true;
        else
            return false;
    }

    public Position getCurrentTrackPosition() {
        if (simplifiedTrack.size() == 0)
            return new Position();
        else
            return simplifiedTrack.elementAt(currentPositionIndex);
    }

    /**
     * Assumes the projection has already been computed by Update or Compute2DCoordinates; the
     * array lock keeps the read consistent with a running reprojection.
     */
    public Coord2 getCurrentTrackPositionProjectionToSky() {
        if (simplifiedTrack.size() == 0)
            return new Coord2();
        else
            synchronized (simplifiedTrackSkyProjection) {

                return simplifiedTrackSkyProjection[currentPositionIndex];
            }
    }

    /**
     * Far off route the target is the intersection point on the current segment; otherwise it is
     * the projected current track point.
     */
    public Coord2 GetCurrentNavigationTargetSkyProjection() {
        if (simplifiedTrack.size() == 0)
            return new Coord2();
        else {
            if (isOffRoute && distanceFromRoute > bringMeBackToRouteDistanceFromRoute) {
                return intersectionOfNavDirectionWithRoute2D;
            } else {
                synchronized (simplifiedTrackSkyProjection) {
                    return simplifiedTrackSkyProjection[currentPositionIndex];
                }
            }
        }
    }

    public Position getFinalTrackPosition() {
        if (simplifiedTrack.size() == 0)
            return new Position();
        else
            return simplifiedTrack.elementAt(simplifiedTrack.size() - 1);
    }

    public Position getFirstTrackPosition() {
        if (simplifiedTrack.size() == 0)
            return new Position();
        else
            return simplifiedTrack.elementAt(0);
    }

    public double getDistanceFromRoute() {
        return distanceFromRoute;
    }

    public double getDistanceToNextTrackPoint() {
        return distanceToNextTrackPoint;
    }

    /**
     * Returns the track distance from the current track point to the end, or 0 for an index
     * outside the table.
     */
    public double getDistanceToDestination() {
        if (inverseDistancesTable == null || currentPositionIndex < 0
                || currentPositionIndex >= inverseDistancesTable.length)
            return 0;
        return inverseDistancesTable[currentPositionIndex];
    }

    public double getTotalLength() {
        return totalLength;
    }

    /**
     * @return the already covered distance at this track point index
     */
    public double getCoveredDistanceAtIndex(int i) {
        // Example: totalLength 5000 and 1200 remaining at i gives 3800 covered.
        if (inverseDistancesTable == null || i < 0
                || i >= inverseDistancesTable.length)
            return 0;
        return totalLength - inverseDistancesTable[i];
    }

    public double getInverseDistanceAtIndex(int i) {
        if (inverseDistancesTable == null || i < 0
                || i >= inverseDistancesTable.length)
            return 0;
        return inverseDistancesTable[i];
    }

    /**
     * Distance to the next track point plus the track distance from that point to the end.
     */
    public double getRemainingDistance() {
        return getDistanceToNextTrackPoint() + getDistanceToDestination();
    }

    public double getRecommendedHeading() {
        return recommendedHeading;
    }

    public String getError() {
        return error;
    }

    public int getNumberOfTrackPoints() {
        return simplifiedTrack.size();
    }

    /**
     * Returns the live vector, not a copy.
     */
    public Vector<Position> GetTrack() {
        return simplifiedTrack;
    }

    public Position GetTrackPoint(int i) {
        if (i < 0 || i >= getNumberOfTrackPoints())
            return new Position();
        else
            return simplifiedTrack.elementAt(i);
    }

    public Coord2 GetTrackPointProjectionToSky(int i) {
        if (i < 0 || i >= getNumberOfTrackPoints())
            return new Coord2();
        else
            synchronized (simplifiedTrackSkyProjection) {
                return simplifiedTrackSkyProjection[i];
            }
    }

    /**
     * Removes the partner waypoint from the shared list when the route is collected.
     */
    @Override
    public void finalize() {
        RemoveTrainingPartnerWaypoint();
    }

    /**
     * Scans every simplified point for a bend, measures the opening angle across its neighbourhood
     * window, keeps candidates above turnThreshold, and then thins out overlapping candidates by
     * angle priority; the cost is quadratic in the worst case.
     */
    void FindTurningPoints() {
        Vector<TurningPoint> turningPointPreSelection = new Vector<TurningPoint>();

        // Sehr Langsam! TODO: Indizierung der oberen und unteren Routenpunkte
        int currentTrackPoint = -1;
        for (Position binNode1 : simplifiedTrack) {
            ++currentTrackPoint;

            Position binNode1LowerEdgeNearestPoint = new Position();
            // Double.MAX_VALUE in longitude marks "no neighbour found"; only the first point,
            // which has no predecessor, keeps it and is skipped.
            binNode1LowerEdgeNearestPoint.longitude = Double.MAX_VALUE;// Investigate:
            // Wieso
            // funktioniert
            // hier
            // NaN
            // nicht
            // ?
            int lowerEdgeIndex = -1;
            // The adjacent predecessor is always taken, and the walk continues back while points
            // stay within the relevance radius, so the edge is the farthest consecutive close
            // point or the direct neighbour.
            for (int j = currentTrackPoint - 1; j >= 0; --j) {
                Position checkNode = simplifiedTrack.elementAt(j);
                if (GPSMath.CalculateDistance(binNode1.latitude,
                        binNode1.longitude, checkNode.latitude,
                        checkNode.longitude) < TURNING_POINT_RELEVANCE_RADIUS
                        || lowerEdgeIndex == -1) {
                    binNode1LowerEdgeNearestPoint = checkNode;
                    lowerEdgeIndex = j;
                } else
                    break;
            }
            if (binNode1LowerEdgeNearestPoint.longitude == Double.MAX_VALUE)
                continue;

            Position binNode1UpperEdgeNearestPoint = new Position();
            binNode1UpperEdgeNearestPoint.longitude = Double.MAX_VALUE;
            int upperEdgeIndex = -1;
            // Mirrors the backward walk; the last track point has no successor and is skipped.
            for (int j = currentTrackPoint + 1; j < simplifiedTrack.size(); ++j) {
                Position checkNode = simplifiedTrack.elementAt(j);
                if (GPSMath.CalculateDistance(binNode1.latitude,
                        binNode1.longitude, checkNode.latitude,
                        checkNode.longitude) < TURNING_POINT_RELEVANCE_RADIUS
                        || upperEdgeIndex == -1) {
                    binNode1UpperEdgeNearestPoint = checkNode;
                    upperEdgeIndex = j;
                } else
                    break;
            }
            if (binNode1UpperEdgeNearestPoint.longitude == Double.MAX_VALUE)
                continue;

            // The angle is measured at the candidate between the two window edges rather than its
            // direct neighbours, which smooths out small zig-zags.
            int openingAngle = GPSMath.ComputeOpeningAngle(
                    binNode1LowerEdgeNearestPoint, binNode1,
                    binNode1UpperEdgeNearestPoint);

            // With crossroads routing only crossroad points may become turning points, checked
            // after the window is built.
            if (hasCrossroads && !binNode1.isCrossroad())
                continue;
            if (IsTurn(openingAngle, turnThreshold)) {
                TurningPoint tp = new TurningPoint();
                tp.angle = openingAngle;
                tp.simplifiedTrackIndex = currentTrackPoint;
                tp.minSimplifiedTrackIndex = lowerEdgeIndex;
                tp.maxSimplifiedTrackIndex = upperEdgeIndex;
                turningPointPreSelection.add(tp);
            }
        }

        // Sorting by descending absolute angle lets the sharpest candidate claim its window before
        // weaker neighbours.
        Collections.sort(turningPointPreSelection, new TurningPointComparator());
        // The Following Filter Mechanism is intended to Eliminate too close
        // neighboring Turning Points, processed in descending order of their
        // absolute angle.
        boolean[] isUsedByHigherPriorityTurningPoint = new boolean[simplifiedTrack.size()];
        // Each accepted point marks the indices strictly inside its window as used, its own index
        // included. With a window of 7..13, indices 8 to 12 are blocked, so a later candidate at 9
        // is skipped. Candidates are taken in comparator order, so the largest absolute angle
        // claims its window first.
        for (TurningPoint tp : turningPointPreSelection) {
            if (isUsedByHigherPriorityTurningPoint[tp.simplifiedTrackIndex])
                continue;
            for (int k = tp.minSimplifiedTrackIndex + 1; k < tp.maxSimplifiedTrackIndex; ++k)
                isUsedByHigherPriorityTurningPoint[k] = true;
            // Accepted points stay in priority order, which is why FindNextTurningPoint searches
            // for the smallest index instead of taking the next element.
            this.turningPoints.add(tp);
        }
    }

    public int getNextTurningPointIndex() {
        if (nextTurningPoint == null)
            return -1;
        else
            return nextTurningPoint.simplifiedTrackIndex;
    }

    /**
     * Picks the turning point to announce next from the heading and the off-route state Update
     * left behind; it may build a temporary turning point back to the route, and it sets both
     * nextTurningPoint and nextPlusOneTurningPoint.
     */
    TurningPoint FindNextTurningPoint(Position currentPos,
                                      double currentHeading) {

        // Wraps the difference into -180..180 and then takes the absolute value: heading 350 and
        // recommendation 10 give 340, then -20, then 20.
        int headingDelta = ((int) currentHeading) - ((int) recommendedHeading);
        if (headingDelta > 180)
            headingDelta -= 360;
        if (headingDelta < -180)
            headingDelta += 360;
        headingDelta = Math.abs(headingDelta);

        // if off route, check if it is useful to set up a temp. turning point to
        // bring the user back to the route
        if (isOffRoute && distanceFromRoute > bringMeBackToRouteDistanceFromRoute) {
            if (headingDelta > MAX_ALLOWED_HEADING_DELTA_FOR_ROUTE_NAVIGATION
                    || maxDistFromRouteInThisOffRouteSpan < REQUIRED_DIST_FROM_ROUTE_FOR_ALT_TURNING_POINT_CALCULATION) {
                nextTurningPoint = null;
                nextPlusOneTurningPoint = null;
                return null;
            } else {
                int previousNextTurningPointIndex = nextTurningPoint == null ? -1
                        : nextTurningPoint.simplifiedTrackIndex;
                nextTurningPoint = null;
                nextPlusOneTurningPoint = null;
                // The temporary point is anchored at the current track point index and flagged, so
                // that GetDistanceToNextTurningPoint reports the distance from the route for it.
                int positionIndexAfterIntersection = currentPositionIndex;
                if (positionIndexAfterIntersection + 1 < simplifiedTrack.size()) {
                    nextTurningPoint = new TurningPoint();
                    nextTurningPoint.simplifiedTrackIndex = currentPositionIndex;
                    nextTurningPoint.isTempOffRouteTurningPoint = true;
                    Position i = intersectionOfNavDirectionWithRoute;
                    Position p = simplifiedTrack
                            .elementAt(positionIndexAfterIntersection);
                    // make sure the match position is far enough away from
                    // route to get a meaningful angle
                    while (++positionIndexAfterIntersection < simplifiedTrack
                            .size()
                            && GPSMath
                            .CalculateDistance(i.latitude, i.longitude,
                                    p.latitude, p.longitude) < OFFROUTE_HEADING_CALCULATION_MIN_DISTANCE) {
                        p = simplifiedTrack
                                .elementAt(positionIndexAfterIntersection);
                    }
                    // The angle is formed at the intersection point between the user and the first
                    // track point far enough beyond it.
                    nextTurningPoint.angle = GPSMath.ComputeOpeningAngle(
                            currentPos, intersectionOfNavDirectionWithRoute, p);
                    if (!isOffRoute
                            && nextTurningPoint.simplifiedTrackIndex != previousNextTurningPointIndex) {
                        nextTurningPoint = null;
                        nextPlusOneTurningPoint = null;
                    }
                }
                return nextTurningPoint;
            }
        } else {
            // neither on-route turning points, nor off-route turning points are
            // relevant anymore because the next point is too far
            if (lastDistanceFromTurningPoint > HEADING_CONSTRAINT_MIN_DIST_FROM_NEXT_TURNING_POINT
                    && headingDelta > MAX_ALLOWED_HEADING_DELTA_FOR_ROUTE_NAVIGATION) {
                nextTurningPoint = null;
                nextPlusOneTurningPoint = null;
                return null;
            }
        }

        /*
         * the following code is only reached if on-route
         */
        int cTrackPoint = currentSegmentIndex;
        if (nextTurningPoint != null
                && lastTurningPointSearchIndex == cTrackPoint)
            return nextTurningPoint;

        // search the first turning point at or after the current segment
        int prevTurningPointIndex = -1;
        TurningPoint pTP = null;
        // Finds the turning point with the smallest index at or after the current segment; with
        // indices 40, 12, 25 and segment 20 this yields 25.
        for (TurningPoint tp : turningPoints) {
            if (tp.simplifiedTrackIndex < cTrackPoint)
                continue;
            if (pTP != null && tp.simplifiedTrackIndex >= pTP.simplifiedTrackIndex)
                continue;
            pTP = tp;
            prevTurningPointIndex = tp.simplifiedTrackIndex;
        }
        int nextNTPI = -1; // next next turning point index
        TurningPoint nNTP = null;
        int nextTurningPointIndex = -1;
        if (pTP != null) {
            // Finds the smallest turning point index after the chosen one, 40 in the example
            // above, as the next-plus-one point.
            for (TurningPoint tp : turningPoints) {
                if (tp.simplifiedTrackIndex <= pTP.simplifiedTrackIndex)
                    continue;
                if (nNTP == null || tp.simplifiedTrackIndex < nextNTPI) {
                    nNTP = tp;
                    nextNTPI = tp.simplifiedTrackIndex;
                }
            }

            // index of the closest turning point before the found one
            if (prevTurningPointIndex != -1) {
                // Finds the largest turning point index before the chosen one, 12 in the example,
                // to get the leg leading into it.
                for (TurningPoint tp : turningPoints) {
                    if (tp.simplifiedTrackIndex >= pTP.simplifiedTrackIndex)
                        continue;
                    if (tp.simplifiedTrackIndex > nextTurningPointIndex)
                        nextTurningPointIndex = tp.simplifiedTrackIndex;
                }
            }
        }
        // The heading of the leg from the earlier turning point to the chosen one is compared with
        // the user's heading; a leg at 90 with the user at 170 gives 80, which is over 60, so no
        // turning point is announced. Without an earlier turning point this check is skipped.
        if (nextTurningPointIndex != -1 && prevTurningPointIndex != -1) {
            headingDelta = (int) currentHeading
                    - (int) GPSMath.ComputeHeadingAngle(simplifiedTrack
                    .elementAt(nextTurningPointIndex), simplifiedTrack
                    .elementAt(prevTurningPointIndex));

            if (headingDelta > 180)
                headingDelta -= 360;
            if (headingDelta < -180)
                headingDelta += 360;
            headingDelta = Math.abs(headingDelta);

            if (headingDelta > MAX_ALLOWED_HEADING_DELTA_FOR_ON_ROUTE_NAVIGATION) {
                // if we're going too much in the wrong direction, we ignore the
                // turning point processing
                // we're on route => turning point is not relevant for getting back to the route
                nextTurningPoint = null;
                nextPlusOneTurningPoint = null;
                return null;
            }
        }

        nextPlusOneTurningPoint = nNTP;
        nextTurningPoint = pTP;
        return nextTurningPoint;
    }

    /**
     * Runs the search as a side effect, so it must be called before
     * GetNextPlusOneTurningPointAngle and the distance getters for their values to match the
     * current position.
     */
    public int GetNextTurningPointAngle(Position curPosition, double heading) {
        FindNextTurningPoint(curPosition, heading);
        if (nextTurningPoint != null)
            return nextTurningPoint.angle;
        else
            return 0;
    }

    public int GetNextPlusOneTurningPointAngle() {
        if (nextPlusOneTurningPoint != null)
            return nextPlusOneTurningPoint.angle;
        else
            return 0;
    }

    public double GetDistanceToNextTurningPoint(Position curPosition,
                                                double heading) {
        // For a temporary off-route point the route distance is returned without touching the
        // cache; otherwise the straight-line distance is cached for later heading and pause
        // checks.
        if (nextTurningPoint != null) {
            if (nextTurningPoint.isTempOffRouteTurningPoint)
                return distanceFromRoute;
            else {
                Position p1 = simplifiedTrack
                        .elementAt(nextTurningPoint.simplifiedTrackIndex);
                lastDistanceFromTurningPoint = GPSMath.CalculateDistance(p1.latitude,
                        p1.longitude, curPosition.latitude, curPosition.longitude);
                return lastDistanceFromTurningPoint;
            }
        } else {
            // With no turning point the cache is reset to 0, which disables the far-turning-point
            // check and meets the pause mode distance limit.
            lastDistanceFromTurningPoint = 0.0;
            return lastDistanceFromTurningPoint;
        }
    }

    /**
     * Straight-line distance between the two announced turning points, or 0 if either is missing.
     */
    public double GetDistanceFromNextToNextPlusOneTurningPoint() {
        if (nextTurningPoint != null && nextPlusOneTurningPoint != null) {
            Position p1 = simplifiedTrack
                    .elementAt(nextTurningPoint.simplifiedTrackIndex);
            Position p2 = simplifiedTrack
                    .elementAt(nextPlusOneTurningPoint.simplifiedTrackIndex);
            return GPSMath.CalculateDistance(p1.latitude, p1.longitude, p2.latitude,
                    p2.longitude);
        } else
            return 0.0;
    }

    /**
     * Angles strictly beyond 110 degrees in either direction count as sharp.
     */
    public static boolean IsSharpTurn(int angle) {
        if (Math.abs(angle) > 110)
            return true;
        else
            return false;
    }

    /**
     * Angles strictly below 60 degrees in either direction count as slight, so 60 itself is
     * neither slight nor sharp.
     */
    public static boolean IsSlightTurn(int angle) {
        if (Math.abs(angle) < 60)
            return true;
        else
            return false;
    }

    public int getTurnThreshold() {
        return turnThreshold;
    }

    /**
     * Strict comparison: an angle equal to the threshold, such as 30 with threshold 30, is not a
     * turn.
     */
    public static boolean IsTurn(int angle, int turnThreshold) {
        if (Math.abs(angle) > turnThreshold)
            return true;
        else
            return false;
    }

    /**
     * Builds the remaining-distance table from the end backward; with gaps of 100 and 200 between
     * three points, the table is [300, 200, 0] and totalLength is 300.
     */
    void ComputeInverseDistances() {
        int len = simplifiedTrack.size();
        // On an empty track both the table and totalLength keep their previous values.
        if (len == 0)
            return;

        inverseDistancesTable = new double[len];
        double sum = 0;
        Position p2 = simplifiedTrack.elementAt(len - 1);
        inverseDistancesTable[len - 1] = 0;

        for (int i = len - 2; i >= 0; --i) {
            Position p1 = simplifiedTrack.elementAt(i);
            sum += GPSMath.CalculateDistance(p1.latitude, p1.longitude, p2.latitude,
                    p2.longitude);
            inverseDistancesTable[i] = sum;
            p2 = p1;
        }
        totalLength = sum;
    }

    /**
     * Thins the track by keeping only points where distance times heading change passes
     * TRACK_OPTIMIZER_MAGIC_CONST; the first and last points are always kept, and crossroad points
     * are kept too when crossroads routing is on.
     */
    void SimplifyTrack(Vector<Position> track) {
        // Short tracks are adopted as they are, so the route then shares the caller's vector.
        if (track.size() < 5) {
            simplifiedTrack = track;
            return;
        }
        simplifiedTrack.clear();
        Position lastPos = new Position();
        Position currentPos = new Position();
        Position nextPos = new Position();
        double lastAngle = 0.0, anyDouble = 0.0;

        int posCount = 0;
        for (Iterator<Position> it = track.iterator(); it.hasNext(); ) {
            nextPos = it.next();

            ++posCount;
            // The first raw point is kept and becomes the distance anchor, and the second becomes
            // the first candidate.
            if (posCount == 1) {
                simplifiedTrack.add(nextPos);
                lastPos = nextPos;
            }
            if (posCount == 2)
                currentPos = nextPos;
            if (posCount < 3)
                continue;

            boolean isRelevantPos = true;

            if (!hasCrossroads || !currentPos.isCrossroad()) {
                double distance = GPSMath.CalculateDistance(lastPos.latitude,
                        lastPos.longitude, currentPos.latitude, currentPos.longitude);
                // The direction from the candidate to the following raw point is obtained by
                // projecting that point around the candidate and taking its polar angle.
                Coord2 c = GPSMath.ProjectEarth2Sky(nextPos.longitude, nextPos.latitude, currentPos.longitude, currentPos.latitude, 6.371007E06);
                anyDouble = GPSMath.GetPhi(c);

                // Compared with the direction stored at the last kept point, which starts at 0,
                // and wrapped so that 350 against 10 counts as 20.
                int phiDelta = Math.abs((int) lastAngle - (int) anyDouble);

                if (phiDelta > 180)
                    phiDelta = 360 - phiDelta;

                if (distance * (double) Math.abs(phiDelta) > TRACK_OPTIMIZER_MAGIC_CONST)
                    isRelevantPos = true;
                else
                    isRelevantPos = false;

            }

            // A dropped candidate is replaced by the next point while the anchor stays, so the
            // distance term grows until a later point passes the test.
            if (!isRelevantPos) {
                currentPos = nextPos;
                continue;
            }

            simplifiedTrack.add(currentPos);
            lastPos = currentPos;
            lastAngle = anyDouble;

            currentPos = nextPos;
        }
        // The last raw point is added after the loop, because it is never a candidate.
        if (posCount > 2)
            simplifiedTrack.add(nextPos);
    }

    public double GetMinX() {
        return minX;
    }

    public double GetMaxX() {
        return maxX;
    }

    public double GetMinY() {
        return minY;
    }

    public double GetMaxY() {
        return maxY;
    }

    /**
     * Reprojects every track point around refPoint and refreshes the bounds, but only when forced
     * or when the reference has moved; the array is allocated once, on first use, with the current
     * track size.
     */
    public synchronized void Compute2DCoordinates(Position refPoint, boolean forceUpate) {
        if (simplifiedTrackSkyProjection == null
                || forceUpate
                || refPoint.latitude != posRef.latitude
                || refPoint.longitude != posRef.longitude) {
            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;
            if (simplifiedTrackSkyProjection.length == 0)
                simplifiedTrackSkyProjection = new Coord2[getNumberOfTrackPoints()];
            synchronized (simplifiedTrackSkyProjection) {
                int i = 0;
                for (Position p : simplifiedTrack) {
                    Coord2 c = GPSMath.ProjectEarth2Sky(p.longitude, p.latitude,
                            refPoint.longitude, refPoint.latitude,
                            6.371007E06);
                    if (c.x < minX)
                        minX = c.x;
                    if (c.x > maxX)
                        maxX = c.x;
                    if (c.y < minY)
                        minY = c.y;
                    if (c.y > maxY)
                        maxY = c.y;
                    simplifiedTrackSkyProjection[i] = c;
                    ++i;
                }
            }
            // The reference is kept by reference, so later changes to the caller's Position object
            // affect the change check.
            posRef = refPoint;
        }
    }

    /**
     * Per-fix step: match the user to a segment, track the off-route state, throttle the segment
     * search and rerouting, advance past reached points, and set the distance and recommended
     * heading.
     */
    public void Update(Position curPos, Position refPos) {

        if (simplifiedTrack.size() == 0)
            return;
        int maxIndex = simplifiedTrack.size();

        OnlineRouter onlineRouter = RunGPSBase.getInstance().getNavigator()
                .GetOnlineRouter();

        boolean forceUpdate = false;
        // For a single user waypoint the moving waypoint position replaces the only track point,
        // and reprojection is forced because the reference may not have changed.
        if (updateablePositionWaypoint != null && maxIndex == 1) {
            forceUpdate = true;
            simplifiedTrack.set(0, updateablePositionWaypoint.position);
        }

        synchronized (simplifiedTrackSkyProjection) {
            Compute2DCoordinates(refPos, forceUpdate);

            Coord2 curPosOrth = GPSMath.ProjectEarth2Sky(curPos.longitude,
                    curPos.latitude, refPos.longitude, refPos.latitude,
                    6.371007E06); // sky coordinate system

            // At segment 0 there is no line yet, so the distance to the first point is used
            // instead.
            Coord2 p2 = simplifiedTrackSkyProjection[currentSegmentIndex];
            if (currentSegmentIndex == 0) {
                distanceFromRoute = GPSMath.CalculateDistance2D(curPosOrth.x, curPosOrth.y,
                        p2.x, p2.y);
            } else {
                Coord2 p1 = simplifiedTrackSkyProjection[currentSegmentIndex - 1];
                distanceFromRoute = GPSMath.CalculateDistanceToLine2DWithHaversineAlternative(
                        p1.x, p1.y, p2.x, p2.y, curPosOrth.x, curPosOrth.y, curPos,
                        simplifiedTrack.elementAt(currentSegmentIndex - 1),
                        simplifiedTrack.elementAt(currentSegmentIndex));
            }
            // check if next line is nearer
            if (currentSegmentIndex < maxIndex - 1) {
                Coord2 p3 = simplifiedTrackSkyProjection[currentSegmentIndex + 1];
                double distanceFromNextSegment = GPSMath
                        .CalculateDistanceToLine2DWithHaversineAlternative(p2.x, p2.y,
                                p3.x, p3.y, curPosOrth.x, curPosOrth.y, curPos,
                                simplifiedTrack.elementAt(currentSegmentIndex),
                                simplifiedTrack.elementAt(currentSegmentIndex + 1));
                if (distanceFromNextSegment < distanceFromRoute) {
                    distanceFromRoute = distanceFromNextSegment;
                    currentSegmentIndex++;
                }
            }

            isOffRoute = (maxIndex > 1 && distanceFromRoute > MAX_ALLOWED_DISTANCE_FROM_ROUTE);

            // A changed routing target is handled like off route, so it goes through the same
            // reroute path.
            if (isOffRoute
                    || onlineRouter.TargetWaypointPositionHasChanged()) {
                if (distanceFromRoute > maxDistFromRouteInThisOffRouteSpan)
                    maxDistFromRouteInThisOffRouteSpan = (int) distanceFromRoute;
                // Validate Route
                long currentTicks = Ticker.getTicks();
                if (offRouteStartTimestamp == 0)
                    offRouteStartTimestamp = currentTicks;
                lastOffRouteTimeStamp = currentTicks;
                isInPauseModeAfterChangingFromOffRouteToOnRoute = false;

                // search for new route position if off route
                if (currentTicks - lastPathCorrectionTimeStamp >= pathCorrectionPauseTime) {
                    int minIndex;
                    lastPathCorrectionTimeStamp = currentTicks;

                    // Advances the search start while point i lies more than 500 of track behind
                    // the current point: 2000 remaining at the current point and 2600 at i gives
                    // 600, so the start moves to i. It stops at the first point within the limit.
                    int i = backwardRouteSearchStartIndex;
                    double alreadyCoveredDistance = inverseDistancesTable[currentPositionIndex];
                    while (true) {
                        ++i;
                        if (i >= maxIndex || i > currentPositionIndex)
                            break;
                        if (inverseDistancesTable[i]
                                - alreadyCoveredDistance > MAX_BACKWARD_ROUTE_SEARCH_DISTANCE)
                            backwardRouteSearchStartIndex = i;
                        else
                            break;
                    }

                    minIndex = backwardRouteSearchStartIndex;
                    double minDist = Double.MAX_VALUE;
                    // Starts at index 1 or above, so i-1 is always a valid segment start.
                    for (i = backwardRouteSearchStartIndex; i < maxIndex; ++i) {
                        double tempDis = GPSMath
                                .CalculateDistanceToLine2DWithHaversineAlternative(
                                        simplifiedTrackSkyProjection[i - 1].x,
                                        simplifiedTrackSkyProjection[i - 1].y,
                                        simplifiedTrackSkyProjection[i].x,
                                        simplifiedTrackSkyProjection[i].y,
                                        curPosOrth.x, curPosOrth.y, curPos,
                                        simplifiedTrack.elementAt(i - 1),
                                        simplifiedTrack.elementAt(i));
                        if (tempDis < minDist) {
                            minDist = tempDis;
                            minIndex = i;
                        }
                    }

                    // Snaps to the closest segment only when it differs from the current one and
                    // lies within 500 × 200 = 100000, then recomputes the distance against it.
                    if (currentSegmentIndex != minIndex
                            && minDist < MAX_BACKWARD_ROUTE_SEARCH_DISTANCE * 200) {
                        currentSegmentIndex = minIndex;

                        p2 = simplifiedTrackSkyProjection[currentSegmentIndex];
                        Coord2 p1 = simplifiedTrackSkyProjection[currentSegmentIndex - 1];
                        distanceFromRoute = GPSMath
                                .CalculateDistanceToLine2DWithHaversineAlternative(p1.x, p1.y,
                                        p2.x, p2.y, curPosOrth.x, curPosOrth.y, curPos,
                                        simplifiedTrack.elementAt(currentSegmentIndex - 1),
                                        simplifiedTrack.elementAt(currentSegmentIndex));
                    }
                }

                // invoke server to compute new route if allowed
                if (onlineRouter.TargetWaypointPositionHasChanged()) {
                    onlineRouter.MakeRouteBG();
                    offRouteStartTimestamp = currentTicks;
                } else {
                    // Dynamic rerouting applies only to online routes, after the configured
                    // off-route seconds have passed and the router's own distance checks agree.
                    if (filename != null
                            && filename.startsWith("<online-")
                            && currentTicks - offRouteStartTimestamp > onlineRouter
                            .GetDynamicReroutingOffrouteTime() * 1000L
                            && onlineRouter.IsFarEnoughDistantFromLastRoutingStart()
                            && onlineRouter.IsFarEnoughDistantFromRoute()) {
                        onlineRouter.MakeRouteBG();
                        offRouteStartTimestamp = currentTicks;
                    }

                }
            } else {
                // Back on route: pause mode holds only near a turning point and within
                // NAV_PAUSE_TIME_WHEN_CHANGING_OFFROUTE_TO_ONROUTE of the last off-route tick, and
                // the off-route span values are cleared.
                isInPauseModeAfterChangingFromOffRouteToOnRoute = (lastDistanceFromTurningPoint < PAUSE_MODE_MAX_DIST_FROM_NEXT_TURNING_POINT
                        && Ticker.getTicks() - lastOffRouteTimeStamp < NAV_PAUSE_TIME_WHEN_CHANGING_OFFROUTE_TO_ONROUTE);
                maxDistFromRouteInThisOffRouteSpan = 0;
                offRouteStartTimestamp = 0;
            }

            Position p;

            // skip the track points that are already reached
            double departedDistance = 0.0;
            int i;
            // Starting at the current segment's end point, reached points are skipped; if the loop
            // runs through to the last point while still within reach, arrival is flagged.
            for (i = currentSegmentIndex; i < maxIndex; ++i) {
                p = simplifiedTrack.elementAt(i);
                departedDistance = GPSMath.CalculateDistance(curPos.latitude,
                        curPos.longitude, p.latitude, p.longitude);
                if (departedDistance > POSITION_REACHED_DISTANCE)
                    break;
                else if (i == maxIndex - 1) {
                    ArrivedAtDestination = true;
                }
            }
            // If every point was reached, the loop ends past the end, so the index is clamped to
            // the last point.
            currentPositionIndex = i;
            if (currentPositionIndex >= maxIndex)
                currentPositionIndex = maxIndex - 1;

            distanceToNextTrackPoint = departedDistance;

            // Far off route, the user is steered to a point on the current segment computed in the
            // plane and converted back to latitude and longitude with the same reference and
            // radius.
            if (isOffRoute
                    && distanceFromRoute > bringMeBackToRouteDistanceFromRoute
                    && currentSegmentIndex > 0) {
                Coord2 cm1 = simplifiedTrackSkyProjection[currentSegmentIndex - 1];
                Coord2 cn = simplifiedTrackSkyProjection[currentSegmentIndex];
                intersectionOfNavDirectionWithRoute2D = GPSMath
                        .CalculateIntersectionPointWithLine2D(cm1.x, cm1.y, cn.x,
                                cn.y, curPosOrth.x, curPosOrth.y);
                intersectionOfNavDirectionWithRoute = GPSMath
                        .ProjectSky2Earth(
                                intersectionOfNavDirectionWithRoute2D,
                                refPos.longitude,
                                refPos.latitude,
                                6.371007E06);

                recommendedHeading = GPSMath.ComputeHeadingAngle(
                        curPos, intersectionOfNavDirectionWithRoute);
            } else {
                recommendedHeading = GPSMath.ComputeHeadingAngle(curPos,
                        getCurrentTrackPosition());
            }
        }
    }

    /**
     * looks for the closest route segment by projecting the given position onto
     * it via cartesian method
     */
    public int findClosesetRouteSegmentIndex(Position curPos) {
        Coord2 curPosOrth = GPSMath.ProjectEarth2Sky(curPos.longitude,
                curPos.latitude, posRef.longitude, posRef.latitude, 6.371007E06);
        Coord2 p0, p1 = null;

        double minDist = Double.MAX_VALUE;
        int minDistIndex = 0;
        for (int i = 1; i < simplifiedTrack.size(); ++i) {
            p0 = simplifiedTrackSkyProjection[i - 1];
            p1 = simplifiedTrackSkyProjection[i];
            double tempDis = GPSMath.CalculateDistanceToLine2DWithHaversineAlternative(
                    p0.x, p0.y, p1.x, p1.y, curPosOrth.x, curPosOrth.y, curPos,
                    simplifiedTrack.elementAt(i - 1),
                    simplifiedTrack.elementAt(i));
            if (tempDis < minDist) {
                minDist = tempDis;
                minDistIndex = i;
            }
        }
        return minDistIndex;
    }

    // training routines

    public int GetVirtualLeadSec() {
        return virtualLeadSec;
    }

    /**
     * Elapsed seconds recorded at the current track point, or 0 if none was recorded.
     */
    public int GetExpectedElapsedTimeSec() {
        Position cp = getCurrentTrackPosition();
        return cp.elapsedTimeSec;
    }

    /**
     * Compares the time recorded at the next track point with the lap time plus the time left to
     * reach that point at average speed. Point at 600 s, lap at 540 s, 100 left at 12 gives 100 ×
     * 3.6 / 12 = 30 s, so t1 is 570 and the lead is +30. Integer.MIN_VALUE marks "no timing data".
     */
    int ComputeVirtualLeadSec() {
        int t0 = GetExpectedElapsedTimeSec();
        if (t0 == 0)
            return Integer.MIN_VALUE;
        int t1 = (int) (RunGPSBase.getInstance().getTrainingProfile()
                .getLapStopWatch().Ticks() / 1000);

        double speed = RunGPSBase.getInstance().getTrainingProfile().avgSpeedActive;
        if (speed != 0) {
            double distance = getDistanceToNextTrackPoint();
            t1 += (int) (distance * 3.6 / speed);
        }
        return t0 - t1;
    }

    /**
     * Fills the partner waypoint's fixed fields; its name comes from the translation table.
     */
    void initTrainingPartnerWaypoint() {
        trainingPartnerWaypoint.type = WaypointType.temp;
        trainingPartnerWaypoint.kind = "TPA";
        trainingPartnerWaypoint.name = Trans.t(577);
    }

    public Position GetTrainingPartnerPosition() {
        return trainingPartnerPosition;
    }

    public double GetDistanceFromTrainingPartner() {
        return distanceFromTrainingPartner;
    }

    /**
     * Places the virtual partner on the track where the recorded times bracket the current lap
     * seconds. It searches forward from the current point, then backward, and stops where a
     * recorded time is 0.
     */
    Position ComputeTrainingPartnerPosition() {
        if (simplifiedTrack.size() < 3) {
            distanceFromTrainingPartner = Double.MAX_VALUE;
            return new Position();
        }
        int maxIndex = simplifiedTrack.size();

        final int totalSec = (int) (RunGPSBase.getInstance().getTrainingProfile()
                .getLapStopWatch().Ticks() / 1000);
        // A lap time of 0 means the partner cannot be placed yet.
        if (totalSec == 0) {
            distanceFromTrainingPartner = Double.MAX_VALUE;
            return new Position();
        }
        int t1 = 0, t2 = 0, i1 = -1;
        for (int i2 = currentPositionIndex + 1; i2 < maxIndex; ++i2) {
            t1 = simplifiedTrack.elementAt(i2 - 1).elapsedTimeSec;
            t2 = simplifiedTrack.elementAt(i2).elapsedTimeSec;
            if (t2 == 0)
                break;
            if (totalSec >= t1 && totalSec <= t2) {
                i1 = i2 - 1;
                break;
            }
            if (totalSec < t1)
                break;
        }

        if (i1 == -1) {
            for (int i2 = currentPositionIndex - 1; i2 >= 0; --i2) {
                t1 = simplifiedTrack.elementAt(i2).elapsedTimeSec;
                t2 = simplifiedTrack.elementAt(i2 + 1).elapsedTimeSec;
                if (t2 == 0)
                    break;
                if (totalSec >= t1 && totalSec <= t2) {
                    i1 = i2;
                    break;
                }
                if (totalSec > t2)
                    break;
            }
        }
        if (i1 == -1) {
            distanceFromTrainingPartner = Double.MAX_VALUE;
            return new Position();
        }
        // Fraction of the bracketing segment already covered: times 100 and 160 with a lap at 130
        // give 0.5.
        double quot = (totalSec - t1) / (double) (t2 - t1);
        Position p1 = simplifiedTrack.elementAt(i1);
        Position p2 = simplifiedTrack.elementAt(i1 + 1);
        Position tp = new Position();
        // Linear interpolation in latitude and longitude, which is close enough over one short
        // segment.
        tp.latitude = p1.latitude + (p2.latitude - p1.latitude) * quot;
        tp.longitude = p1.longitude + (p2.longitude - p1.longitude) * quot;

        double s1 = getInverseDistanceAtIndex(i1);
        double s2 = getInverseDistanceAtIndex(i1 + 1);
        // The partner's remaining track distance minus the user's: s1 1000, s2 800 and quot 0.5
        // give 900, and a user with 850 remaining gives 50, meaning the partner is 50 behind.
        distanceFromTrainingPartner = s2 + (s1 - s2) * (1 - quot)
                - getRemainingDistance();

        return tp;
    }

    /**
     * Refreshes the lead, places the partner and keeps exactly one partner waypoint in the shared
     * list; a (0,0) position means "no partner" and removes it.
     */
    public void UpdateVirtualTrainer() {

        this.virtualLeadSec = ComputeVirtualLeadSec();
        trainingPartnerPosition = ComputeTrainingPartnerPosition();
        Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();

        if ((trainingPartnerPosition.latitude == 0 && trainingPartnerPosition.longitude == 0)) {
            synchronized (waypoints) {
                if (waypoints.contains(trainingPartnerWaypoint))
                    waypoints.Remove(trainingPartnerWaypoint);
            }
            return;
        }
        // The waypoint's cached reference is reset after its position object is replaced.
        trainingPartnerWaypoint.position = trainingPartnerPosition;
        trainingPartnerWaypoint.ResetPosRef();
        synchronized (waypoints) {
            if (!waypoints.contains(trainingPartnerWaypoint))
                waypoints.add(trainingPartnerWaypoint);
        }
    }

    public void RemoveTrainingPartnerWaypoint() {
        Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();
        synchronized (waypoints) {
            if (waypoints.contains(trainingPartnerWaypoint))
                waypoints.Remove(trainingPartnerWaypoint);
        }
    }

    // IO routines

    public static boolean Delete(String filename) {
        String filepath = RunGPSBase.getInstance().getNavigator().getRoutes()
                .getDirPath() + File.separatorChar + filename;
        File file = null;
        file = new File(filepath);
        return file.delete();
    }

    /**
     * Reads the route file by extension and runs the same preparation chain as the other
     * constructors; any failure is reported through error and a false result.
     */
    boolean Load(boolean loadTrack, boolean revertTrack) {
        String filepath = RunGPSBase.getInstance().getNavigator().getRoutes()
                .getDirPath() + File.separatorChar + filename;
        File file = null;
        file = new File(filepath);
        if (!file.exists()) {
            error = "File '" + filepath + "' does not exist";
            return false;
        }

        // The extension check ignores case; only .kml and .gpx are accepted.
        if (filename.toLowerCase().endsWith(".kml")) {
            KML kml = new KML();
            // open KML file
            try {
                XMLElement xml = new XMLElement();
                try {
                    FileReader reader = new FileReader(filepath);
                    try {
                        // The reader is closed in finally, so a parse error does not leave the
                        // file open.
                        xml.parseFromReader(reader);
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    error = "Error reading route file: " + e.getMessage();
                    return false;
                }

                // loadTrack only limits KML loading; for KML without track data the metadata is
                // still read.
                kml.LoadTrack(xml, loadTrack);
                name = kml.getName();
                if (name == null || name.length() == 0)
                    name = filename;
                description = kml.getDescription();
                owner = kml.getOwner();
                url = kml.getUrl();
                sport = kml.getSport();
                cityName = kml.getCityName();
                countryName = kml.getCountryName();

                if (loadTrack) {
                    if (revertTrack) {
                        // Reverses the loaded vector in place before any computation, so that all
                        // later steps see the reversed order.
                        Collections.reverse(kml.getTrackPositions());
                    }
                    computeAscentDescent(kml.getTrackPositions());
                    SimplifyTrack(kml.getTrackPositions());
                    ComputeInverseDistances();
                    FindTurningPoints();
                }
                return true;
            } catch (Exception e) {
                error = "Failed reading data from '" + filepath + "':"
                        + e.getMessage();
                return false;
            }
        } else if (filename.toLowerCase().endsWith(".gpx")) {
            GPX gpx = new GPX();
            try {
                gpx.Load(filepath);
                name = gpx.getName();
                if (name == null || name.length() == 0)
                    name = filename;
                description = gpx.getDescription();

                // GPX always loads and prepares the track, whatever loadTrack says.
                if (revertTrack) {
                    Collections.reverse(gpx.getTrackPositions());
                }
                computeAscentDescent(gpx.getTrackPositions());
                SimplifyTrack(gpx.getTrackPositions());
                ComputeInverseDistances();
                FindTurningPoints();
                return true;
            } catch (Exception e) {
                error = "Failed reading data from '" + filepath + "':"
                        + e.getMessage();
                return false;
            }
        } else {
            error = "unsupported file type";
            return false;
        }
    }

    public double getAscentM() {
        return ascentM;
    }

    public double getDescentM() {
        return descentM;
    }

    /**
     * Walks the raw track once, before simplification, counting crossroad points and feeding
     * cumulative distance and altitude to ElevationComputer for ascent and descent; totalLength
     * set here is later replaced by ComputeInverseDistances when the track is not empty.
     */
    private void computeAscentDescent(Vector<Position> track) {
        ElevationComputer ec = new ElevationComputer();
        Position lastP = null;
        double totalDistM = 0;

        nrOfCrossroads = 0;

        for (Position p : track) {
            if (p.isCrossroad())
                nrOfCrossroads++;
            if (lastP != null) {
                totalDistM += lastP.distanceTo(p);
            }
            ec.ComputeElevation(totalDistM, p.altitude);
            lastP = p;
        }

        this.ascentM = ec.elevationUp;
        this.descentM = ec.elevationDown;
        this.totalLength = totalDistM;
    }

}

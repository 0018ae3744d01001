/*
 * Turns the navigator's route state into spoken cues: an arrival message, a clock-hour direction
 * hint, off-route distance warnings with optional vibration, a back-on-route notice and staged
 * announcements before each turning point. Each Update call reads the base singleton's navigator,
 * route and training profile, and returns early if any of them is null or if speech is limited to
 * a running, unpaused training. Timestamps, the last spoken hour and the per-turning-point flags
 * live in fields of the singleton, so repeated Update calls can throttle and deduplicate speech.
 * Every phrase goes through Say, which hands it to the TalkingInformationEngine and records when
 * something was spoken.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;

import java.util.Calendar;

public class TalkingNavigator {
    static TalkingNavigator instance = null;

    /**
     * Shortest gap between direction hints; Update also uses it as the short throttle for early
     * off-route alarms and for the back-on-route notice.
     */
    final long MIN_DIRECTION_INFO_PAUSE = 10000; // milliseconds

    final long TIMESPAN_FOR_WHICH_DIRECTION_MUST_BE_STABLE_BEFORE_IT_IS_SPOKEN = 2000; // milliseconds

    final int FIRST_TURNING_POINT_INFO_DISTANCE = 200; // meters
    final int SECOND_TURNING_POINT_INFO_DISTANCE = 100; // meters
    final int THIRD_TURNING_POINT_INFO_DISTANCE = 35; // meters

    /**
     * Ratio of spoken to current off-route distance, taken as at least 1, above which the distance
     * is repeated early: last 20 m and now 40 m gives 2.0, which exceeds 1.5.
     */
    final double MAX_CHANGE_IN_DISTANCE_FROM_ROUTE = 1.5; // factor

    final long STD_SPEAKING_FREQU = 300000; // milliseconds, if no other value is set by user

    TalkingInformationEngine tie;
    long lastSpokenSomething;
    long lastSpokenDirectionInfo;
    long lastSpokenDistanceFromRouteInfo;
    long lastSpokenBackOnRouteRouteInfo;

    /**
     * Reference for that ratio; it stays 0 until the first off-route distance is spoken, and with
     * 0 the ratio stays 1.0.
     */
    double lastSpokenDistanceFromRoute; // meters

    /**
     * -1 means no hour spoken yet, so the first stable hour from 1 to 12 always counts as new.
     */
    int lastDirectionInfoHour;
    /**
     * Candidate hour and the time it first appeared; a hint is spoken only after the same hour has
     * held for the stability timespan.
     */
    long directionHourStablePeriodStartTimestamp;
    int directionHourStablePeriodCurrentDirectionHour;
    /**
     * One flag per announcement stage, all cleared when the next turning point index changes.
     */
    boolean firstTurningPointInfoGiven;
    boolean secondTurningPointInfoGiven;
    boolean thirdTurningPointInfoGiven;
    /**
     * -1 makes the first index Update sees count as a change and reset the stage flags.
     */
    int lastNextTurningPointIndex;

    /**
     * Set while off route, so the return to the route is announced once per episode.
     */
    boolean wasOffRoute;

    /**
     * Lazily created shared instance; after shutdown the next call builds one with fresh state.
     */
    public static synchronized TalkingNavigator getInstance() {
        if (instance == null) instance = new TalkingNavigator();
        return instance;
    }

    public TalkingNavigator() {
        super();
        tie = TalkingInformationEngine.getInstance();

        lastSpokenSomething = 0;
        lastSpokenDirectionInfo = 0;
        lastSpokenDistanceFromRouteInfo = 0;
        lastSpokenBackOnRouteRouteInfo = 0;
        lastSpokenDistanceFromRoute = 0;

        lastDirectionInfoHour = -1;
        directionHourStablePeriodStartTimestamp = 0;
        directionHourStablePeriodCurrentDirectionHour = 0;

        firstTurningPointInfoGiven = false;
        secondTurningPointInfoGiven = false;
        thirdTurningPointInfoGiven = false;
        lastNextTurningPointIndex = -1;

        wasOffRoute = false;
    }

    /**
     * Must be called repeatedly: a hint needs one call to start the stability timer and a later
     * call to speak, and every throttle compares stored timestamps with the current time.
     */
    public void Update() {
        RunGPSBase base = RunGPSBase.getInstance();
        if (base == null) return;
        Navigator navi = base.getNavigator();
        if (navi == null) return;
        Route route = navi.getRoute();
        if (route == null) return;
        TrainingProfile trainingProfile = base.getTrainingProfile();
        if (trainingProfile == null) return;
        TrainingEntry trainingEntry = trainingProfile.getCurrentTrainingEntry();
        if (trainingEntry == null) return;
        boolean trainingRunning = (trainingProfile.getLapStopWatch().IsRunning()) &&
                (!(trainingProfile.getLapStopWatch().IsPaused()));

        if ((tie.getOnlyDuringTraining()) && (!(trainingRunning))) return;

        // User setting counted in half minutes, e.g. 10 gives 300000 ms; a negative setting falls
        // back to 5 minutes, while 0 lets the off-route distance be spoken on every call.
        long STD_SPEAKING_FREQU = tie.getSpeaksEveryXHalfMinutesOrXKmOrMiles() * 30000;
        if (STD_SPEAKING_FREQU < 0) STD_SPEAKING_FREQU = 300000; // 5 min

        // The route's flag keeps the arrival message to once per route.
        if ((tie.getEnabled()) && (route.ArrivedAtDestination) && (!route.AlreadySaidThatWeArrivedAtDestination)) {
            route.AlreadySaidThatWeArrivedAtDestination = true;
            Say(VoiceTrans.t(757));
        }

        // Hints are spoken when the engine allows them, restricted to off-route moments if so
        // configured, except that a route of a single track point always qualifies.
        if ((tie.getEnabled()) && (tie.getSpeakDirection()) &&
                ((!tie.getSpeakDirectionOnlyOffRoute()) || ((route != null) && (route.IsOffRoute())) ||
                        (route != null) && (route.getNumberOfTrackPoints() == 1))) {
            // Maps the heading difference to a clock hour with 15 added for rounding: 100 gives
            // 115 / 30 = 3, and 5 gives 0, which the next line turns into 12.
            int hour = (int) ((navi.GetDeltaHeading() + 15.0) / 30.0);
            if (hour == 0) hour = 12;
            // Any change of hour restarts the stability timer, so a wavering heading never gets
            // spoken.
            if (hour != directionHourStablePeriodCurrentDirectionHour) {
                directionHourStablePeriodCurrentDirectionHour = hour;
                directionHourStablePeriodStartTimestamp = Calendar.getInstance().getTimeInMillis();
            } else {
                // Speaks only when the hour has held for 2 s, differs from the last spoken hour
                // and 10 s have passed since the previous hint.
                if ((WaitingLongEnough(directionHourStablePeriodStartTimestamp,
                                TIMESPAN_FOR_WHICH_DIRECTION_MUST_BE_STABLE_BEFORE_IT_IS_SPOKEN)) &&
                        (lastDirectionInfoHour != hour) &&
                        (WaitingLongEnough(lastSpokenDirectionInfo, MIN_DIRECTION_INFO_PAUSE))) {
                    Say(VoiceTrans.t(758) + " " + hour);
                    lastDirectionInfoHour = hour;
                    lastSpokenDirectionInfo = Calendar.getInstance().getTimeInMillis();
                }
            }
        }

        double distanceFromRoute = route.getDistanceFromRoute();

        // Off-route and turn handling need a route of more than one track point.
        if (route.getNumberOfTrackPoints() > 1)

        {
            if (tie.getSpeakNaviRoute()) {

                if (route.IsOffRoute()) {
                    // we are clearly off route
                    wasOffRoute = true;
                    boolean alarm = false;
                    double alarmLimit = 1.0;
                    // Ratio is inverted when below 1 so it is always at least 1, and alarm is set
                    // only when the distance grew: last 20 m, now 40 m gives 0.5, turned into 2.0
                    // with alarm set; last 40 m, now 20 m gives 2.0 without alarm.
                    if ((lastSpokenDistanceFromRoute != 0) && (distanceFromRoute != 0)) {
                        alarmLimit = lastSpokenDistanceFromRoute / distanceFromRoute;
                        if (alarmLimit < 1.0) {
                            alarmLimit = 1.0 / alarmLimit;
                            alarm = true;
                        }
                    }

                    // Speaks when the regular interval has passed, or early once the distance
                    // changed by more than the factor and 10 s have passed.
                    if ((WaitingLongEnough(lastSpokenDistanceFromRouteInfo, STD_SPEAKING_FREQU)) ||
                            ((alarmLimit > MAX_CHANGE_IN_DISTANCE_FROM_ROUTE) &&
                                    (WaitingLongEnough(lastSpokenDistanceFromRouteInfo, MIN_DIRECTION_INFO_PAUSE)))
                    ) {
                        if (base.getConfiguration().GetVibrationEnabled())
                            MyVibrator.Vibrate200MSNonBlocking();

                        // Vibration and both timestamps update even when speech is disabled; the
                        // ding prefix is added only when sounds are on and the distance grew.
                        if (tie.getEnabled())
                            Say((((!tie.getPlaySounds()) || (!alarm))?"": "[ding] ") + VoiceTrans.t(368) + ' ' +
                                    FormatUtils.FormatAltitude(distanceFromRoute) + " " + FormatUtils.AltitudeUnit());
                        lastSpokenDistanceFromRouteInfo = Calendar.getInstance().getTimeInMillis();
                        lastSpokenDistanceFromRoute = distanceFromRoute;
                    }
                } else {
                    // Clearing the timestamp makes the first off-route call of the next episode
                    // speak at once, since a timestamp of 0 always passes WaitingLongEnough.
                    lastSpokenDistanceFromRouteInfo = 0;
                    if ((wasOffRoute) &&
                            (WaitingLongEnough(lastSpokenBackOnRouteRouteInfo, MIN_DIRECTION_INFO_PAUSE))) {
                        if (tie.getEnabled())
                            Say(VoiceTrans.t(943));
                        lastSpokenBackOnRouteRouteInfo = Calendar.getInstance().getTimeInMillis();
                    }
                    wasOffRoute = false;
                }
            }

            // Turn announcements stay silent while the route is in its pause after coming back on
            // route.
            if ((tie.getEnabled()) && (tie.getSpeakNaviRoute()) &&
                    (!route.IsInPauseModeAfterChangingFromOffRouteToOnRoute())) {
                int idx = route.getNextTurningPointIndex();
                if (lastNextTurningPointIndex != idx) {
                    lastNextTurningPointIndex = idx;
                    firstTurningPointInfoGiven = false;
                    secondTurningPointInfoGiven = false;
                    thirdTurningPointInfoGiven = false;
                }
                // Only the spoken numbers are scaled to feet, e.g. 100 becomes 300; the trigger
                // distances compared below are not scaled.
                int distanceFactor =
                        (FormatUtils.altitudeFormat == AltitudeFormat.FEET) ? 3 : 1;
                Position pos = trainingEntry.position;
                double heading = trainingEntry.heading;
                int angle = route.GetNextTurningPointAngle(pos, heading);
                int distance = (int) route.GetDistanceToNextTurningPoint(pos, heading);
                // Only angles the route counts as turns are announced; the sign of the angle picks
                // one of two direction phrases.
                if (Route.IsTurn(angle, route.getTurnThreshold())) {
                    String dir = (angle > 0) ? VoiceTrans.t(759) : VoiceTrans.t(760);
                    String degree = "";
                    if (Route.IsSlightTurn(angle))
                        degree = VoiceTrans.t(761);
                    if (Route.IsSharpTurn(angle))
                        degree = VoiceTrans.t(762);

                    int distance2 = (int) route.GetDistanceFromNextToNextPlusOneTurningPoint();
                    int angle2 = route.GetNextPlusOneTurningPointAngle();
                    String dir2 = (angle2 > 0) ? VoiceTrans.t(759) : VoiceTrans.t(760);
                    String degree2 = "";
                    if (Route.IsSlightTurn(angle2))
                        degree2 = VoiceTrans.t(761);
                    if (Route.IsSharpTurn(angle2))
                        degree2 = VoiceTrans.t(762);

                    // The following turn is appended only when it lies more than 5 and less than
                    // 100 beyond the next one and has a nonzero angle.
                    boolean secondTurn = (distance2 < 100) && (distance2 > 5) && (angle2 != 0);
                    String secondTurnStr = secondTurn ? (" " + VoiceTrans.t(764) + " " + VoiceTrans.t(763) + " " +
                            degree2 + " " + dir2 + " ") : "";
                    // Three distance windows, each spoken once per turning point: 0 to 35, 65 to
                    // 100 and 165 to 200, all exclusive; a later stage also marks the earlier
                    // ones, so arriving at 90 speaks the 100 stage and skips the 200 stage, and
                    // nothing is said between 35 and 65.
                    if ((!thirdTurningPointInfoGiven) && (distance < THIRD_TURNING_POINT_INFO_DISTANCE) &&
                            (distance > 0)) {
                        thirdTurningPointInfoGiven = true;
                        secondTurningPointInfoGiven = true;
                        firstTurningPointInfoGiven = true;
                        Say(" " + VoiceTrans.t(763) + " " + degree + " " + dir + secondTurnStr) ;
                    } else if ((!secondTurningPointInfoGiven) && (distance < SECOND_TURNING_POINT_INFO_DISTANCE) &&
                            (distance > SECOND_TURNING_POINT_INFO_DISTANCE - THIRD_TURNING_POINT_INFO_DISTANCE)) {
                        secondTurningPointInfoGiven = true;
                        firstTurningPointInfoGiven = true;
                        Say(VoiceTrans.t(765) + " " + (SECOND_TURNING_POINT_INFO_DISTANCE * distanceFactor) +
                                " " + FormatUtils.AltitudeUnit() +
                                " " + VoiceTrans.t(763) + " " + degree + " " + dir + secondTurnStr);
                    } else if ((!firstTurningPointInfoGiven) && (distance < FIRST_TURNING_POINT_INFO_DISTANCE) &&
                            (distance > FIRST_TURNING_POINT_INFO_DISTANCE - THIRD_TURNING_POINT_INFO_DISTANCE)) {
                        firstTurningPointInfoGiven = true;
                        Say(VoiceTrans.t(765) + " " + (FIRST_TURNING_POINT_INFO_DISTANCE * distanceFactor) +
                                " " + FormatUtils.AltitudeUnit() +
                                " " + VoiceTrans.t(763) + " " + degree + " " + dir + secondTurnStr);
                    }
                }
            }
        }
    }

    /**
     * Only drops the shared reference; callers that still hold this object can go on using it.
     */
    public void shutdown() {
        instance = null;
    }

    /**
     * True once at least the given span has passed since the timestamp; a timestamp of 0 always
     * passes.
     */
    boolean WaitingLongEnough(long timestamp, long minTimeSpanInMillis) {
        return (timestamp + minTimeSpanInMillis <= Calendar.getInstance().getTimeInMillis());
    }

    void Say(String text) {
        tie.Say(text, true);
        lastSpokenSomething = Calendar.getInstance().getTimeInMillis();
    }

}

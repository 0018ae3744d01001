/*
 * Holds the strings both ends of a wearable data link must agree on: message and data paths,
 * command names and DataMap keys. An instance also keeps the latest training values with a refresh
 * timestamp. Callers call setUpdated after storing new values and can then ask isUpToDate whether
 * those values are still fresh. The allowed age depends on isRunning. hasData reports whether a
 * received map is present.
 */
package de.alsanor.common_rungps.wear;

import com.google.android.gms.wearable.DataMap;

public class RunGPSData {
    /**
     * These path strings must be identical on the phone and the watch side, so renaming one breaks
     * matching with the other end.
     */
    public static final String RUNGPS_DATA_PATH = "/rungpsData";
    public static final String RUNGPS_WEAR_FILESYNC_PATH = "/rungpsWearFilesync";
    public static final String RUNGPS_WEAR_DATA_PATH = "/rungpsWearData";

    public static final String RUNGPS_WEAR_WEAR_TO_PHONE_COMMAND_PATH = "/rungpsWearWear2PhoneCommand";
    public static final String RUNGPS_WEAR_PHONE_TO_WEAR_COMMAND_PATH = "/rungpsWearPhone2WearCommand";

    /**
     * Command names are plain string values; any rename has to be made on both ends at the same
     * time.
     */
    public static final String STOP_APP_COMMAND = "stopApp";
    public static final String QUIT_PHONE_APP_COMMAND = "quitPhoneApp";
    public static final String CONNECT_APP_COMMAND = "connectApp";
    public static final String DISCONNECT_APP_COMMAND = "disconnectApp";
    public static final String START_APP_COMMAND = "startApp";
    public static final String UPDATE_VALUES_COMMAND = "updateData";
    public static final String UPDATE_CONFIGURATION_COMMAND = "updateConfiguration";
    public static final String NEW_TRAINING_COMMAND = "newTraining";
    public static final String SET_SPORT_COMMAND = "setSport";
    public static final String TRAINING_START_COMMAND = "trainingStart";
    public static final String TRAINING_STOP_COMMAND = "trainingStop";
    public static final String PHONE_APP_IS_ALIVE = "phoneAppIsAlive";
    public static final String SPLIT_COMMAND = "split";
    public static final String SYNC_TRAINING_COMMAND = "syncTraining";
    public static final String TRAINING_SYNC_CONFIRM_COMMAND = "syncTrainingConfirmed";

    /**
     * Most keys share one prefix, but the step length and swim lane keys leave out the "key."
     * segment; they are still distinct strings and must stay exactly as written to read existing
     * data.
     */
    public static final String DISTANCE_KEY = "de.alsanor.key.distance";
    public static final String TIME_KEY = "de.alsanor.key.time";
    public static final String HEART_RATE_KEY = "de.alsanor.key.heartRate";
    public static final String SPORT_KEY = "de.alsanor.key.sport";
    public static final String KEEP_SCREEN_ON_KEY = "de.alsanor.key.keepScreenOn";

    public static final String COMMAND_KEY = "de.alsanor.key.command";
    public static final String PHONE_APP_IS_RUNNING = "de.alsanor.key.show_notification";
    public static final String INFO_BUTTONS_LIST_KEY = "de.alsanor.key.infoButtonsList";
    public static final String SPORT_KEY_TRANS = "de.alsanor.key.sportTrans";
    public static final String USE_HEART_RATE_IN_BACKGROUND_KEY = "de.alsanor.key.useHeartRateInBackground";
    public static final String USE_HEART_RATE_KEY = "de.alsanor.key.useHeartRate";
    public static final String IS_RUNNING_KEY = "de.alsanor.key.isRunning";
    public static final String ALTITUDE_FORMAT_KEY = "de.alsanor.key.altitude_format";
    public static final String DISTANCE_FORMAT_KEY = "de.alsanor.key.distance_format";
    public static final String VOICE_LANGUAGE_KEY = "de.alsanor.key.voice_language";
    public static final String TEXT_LANGUAGE_KEY = "de.alsanor.key.language";
    public static final String USER_AGE_KEY = "de.alsanor.key.userAge";
    public static final String USER_IS_FEMALE_KEY = "de.alsanor.key.isFemale";
    public static final String USER_WEIGHT_KEY = "de.alsanor.key.userWeight";
    public static final String USER_SIZE_KEY = "de.alsanor.key.userSize";
    public static final String STEP_LENGTH_RUNNING_KEY = "de.alsanor.stepLengthRunningKey";
    public static final String STEP_LENGTH_WALKING_KEY = "de.alsanor.stepLengthWalkingKey";
    public static final String SWIM_LANE_LENGTH_KEY = "de.alsanor.swimLaneLengthKey";
    public static final String EXTRA_VALUE_KEY = "de.alsanor.key.extraValue";
    public static final String DISTANCE_FROM_ROUTE_KEY = "de.alsanor.key.distanceFromRoute";
    public static final String NEXT_TURNING_POINT_ANGLE_KEY = "de.alsanor.key.nextTurningPointAngle";
    public static final String DISTANCE_TO_NEXT_TURNING_POINT_KEY = "de.alsanor.key.distanceToNextTurningPoint";
    public static final String REMAINING_DISTANCE_KEY = "de.alsanor.key.remainingDistance";
    public static final String RECOMMENDED_HEADING_KEY = "de.alsanor.key.recommendedHeading";
    public static final String HEADING_KEY = "de.alsanor.key.heading";

    public static final String DISPLAY_TRAINING_INFORMATION_ON_NOTIFICATION_KEY = "de.alsanor.key.displayTrainingInformationOnNotification";
    public static final String ABOUT_TEXT_KEY = "de.alsanor.key.aboutText";
    public static final String SYNC_TRAINING_BINARY_DATA = "de.alsanor.key.syncTrainingBinaryData";
    public static final String SYNC_TRAINING_BINARY_DATA_TRAINING_DIR = "de.alsanor.key.syncTrainingBinaryDataFilename";

    public static final String COUNT_KEY = "com.example.key.count";

    public static final String TRAINING_FILE_KEY = "trainingFile";


    /**
     * hasData counts the instance as filled only when count is positive and dataMap is non-null.
     */
    public DataMap dataMap;
    public int count;

    // information about running training or not
    public boolean phoneAppIsRunning = true;
    /**
     * Besides its own meaning, this flag picks the freshness window used by isUpToDate.
     */
    public boolean isRunning = false;

    // age / timestamp of this data
    private long lastRefreshTimestamp;

    public long timeTicks;
    public String sportTrans;
    public double distance;
    public double distanceFromRoute;
    public double distanceToNextTurningPoint;
    public double nextTurningPointAngle;
    public double remainingDistance;
    public double recommendedHeading;
    public double heading;

    public boolean useAndroidWearHeartRateMonitor;
    public boolean useAndroidWearHeartRateMonitorInBackground;

    public boolean displayTrainingInformationOnNotification;
    public boolean keepScreenTurnedOn;

    public String aboutText;

    /**
     * Uses wall-clock time, so a change of the device clock shifts the age that isUpToDate
     * computes.
     */
    public void setUpdated() {
        lastRefreshTimestamp = System.currentTimeMillis();
    }

    /**
     * Allows 10,000 ms while running and 1,800,000 ms otherwise; for example, values refreshed 12
     * s ago are stale during a run (12000 is not below 10000) but fresh when not running.
     */
    public boolean isUpToDate() {
        long maxAge;
        if( isRunning) maxAge = 10000; // 10 seconds
        else maxAge = 30 * 60000; // 30 minutes
        // The comparison is strict, so data exactly maxAge old counts as stale; if the clock moved
        // backwards the difference is negative and the data counts as fresh.
        return System.currentTimeMillis() - lastRefreshTimestamp < maxAge;
    }

    public boolean hasData() {
        return count > 0 && dataMap != null;
    }
}

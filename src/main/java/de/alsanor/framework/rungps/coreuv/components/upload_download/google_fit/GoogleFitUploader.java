/*
 * Writes a recorded training to Google Fit as one session carrying an activity segment, calories
 * and sampled speed, distance, cadence, heart-rate and location data through the Sessions API. The
 * shared instance needs setMainActivity before onCreate builds the GoogleApiClient. The activity
 * must also forward onActivityResult and onSaveInstanceState, so that the OAuth resolution can
 * finish and survive a restart. insertSession connects by blocking, then polls authState, which
 * the connection callbacks set. doInsertSession then builds the data sets and waits up to one
 * minute for the insert. authState and authInProgress are shared between those callbacks and the
 * uploading thread.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download.google_fit;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GoogleFitUploader {

    static final String TAG = "Google Fit Client";
    Activity mainActivity;
    private static final GoogleFitUploader instance = new GoogleFitUploader();
    UVStdProgressBar progressBar;

    /*** FITNESS API *****/

    HashMap<String, String> sportMappingMap = new HashMap<String, String>();

    /**
     * Positional table: entry i is the Fit activity for the i-th sport name split in the
     * constructor, as the trailing comments show, so order and length must match that list.
     */
    private String[] sportMapping =
        {
            "other", // "ball-playing"
            "rowing", // "canoeing"
            "rock_climbing", // "climbing"
            "skiing.cross_country", // "cross-country-skiing"
            "biking", // "cycling"
            "other", // "driving"
            "other", // "drone-flying"
            "other", // "ebike"
            "crossfit", // "fitness-training"
            "other", // "geocaching"
            "golf", // "golfing"
            "hiking", // "hiking"
            "ice_skating", // "ice-skating"
            "other", // "motorcycling",
            "biking.mountain", // "mountainbiking"
            "other", // "mushing"
            "walking.nordic", // "nordic-walking"
            "walking", // "promenading"
            "biking.road", // "race-biking"
            "other", // "resting",
            "horseback_riding", // "riding"
            "skating.inline", // "rollerblading"
            "rowing", // "rowing"
            "running", // "running"
            "sailing", // "sailing"
            "other", // "sightseeing"
            "skiing", // "skiing"
            "skiing.back_country", // "ski-touring"
            "sledding", // "sledding"
            "snowboarding", // "snowboarding"
            "snowshoeing", // "snowshoeing"
            "other", // "soaring"
            "biking.spinning", // "spinning"
            "standup_paddleboarding", // "stand-up-paddling"
            "crossfit", // "stretching"
            "swimming", // "swimming"
            "walking", // "walking"
            "weightlifting", // "weightlifting"
            "windsurfing" // "windsurfing"
        };

    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult to recognise
     * the OAuth dialog's result.
     */
    public static final int REQUEST_OAUTH = 101;
    private boolean authInProgress = false;

    enum AuthState
    {
        unknown, authenticated, notAuthenticated
    }

    /**
     * Volatile because client callbacks write it while insertSession's polling loop reads it on
     * another thread.
     */
    volatile AuthState authState = AuthState.unknown;

    /**
     * Builds sportMappingMap by pairing the split names with sportMapping by index; if the counts
     * differ it logs and leaves the map empty, so every sport then falls back to "other".
     */
    private GoogleFitUploader() {
        String[] sports = FormatUtils.split(
                "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;" +
                        "mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;" +
                        "spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing"
                , ';');

        if (sports.length != sportMapping.length)
        {
            Log.e(TAG, "Number of sports do not match!");
            return;
        }

        for (int i = 0; i < sports.length; i++)
        {
            sportMappingMap.put(sports[i], sportMapping[i]);
        }
    }

    /**
     * Bundle key under which authInProgress survives activity recreation.
     */
    private static final String AUTH_PENDING = "auth_state_pending";

    public static GoogleFitUploader getInstance ()
    {
        return instance;
    }

    public void setMainActivity(Activity a) { mainActivity = a; }

    /**
     * Create a {@link com.google.android.gms.common.api.GoogleApiClient} to use when accessing the
     * Fitness API.
     */
    private GoogleApiClient mClient = null;

    /**
     * Restores authInProgress so a recreated activity does not open a second resolution dialog,
     * then builds the client; without a prior setMainActivity the client stays null.
     */
    public void onCreate (Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        buildFitnessClient();
    }

    /**
     * Build a {@link com.google.android.gms.common.api.GoogleApiClient} that will be used to
     * connect to the Fitness APIs. Note that we add the {@link com.google.android.gms.fitness.Fitness#SESSIONS_API}
     * to the client, which will allow us to manage sessions
     */
    private void buildFitnessClient() {
        if (mainActivity == null) return;
        // Any earlier client is disconnected before being replaced, so only one client holds a
        // connection.
        if (mClient != null) mClient.disconnect();
        // Create the Google API Client
        mClient = new GoogleApiClient.Builder(mainActivity)
                .addApi(Fitness.SESSIONS_API)
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.i(TAG, "Connected!!!");
                                // Setting authenticated ends the wait loop in insertSession.
                                authState = AuthState.authenticated;
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Connection failed. Cause: " + result.toString());
                                // Without a resolution the state becomes notAuthenticated, which
                                // ends insertSession's wait; errors while showing the error dialog
                                // are swallowed.
                                if (!result.hasResolution()) {
                                    // Show the localized error dialog

                                    authState = AuthState.notAuthenticated;

                                    try {
                                        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mainActivity, 0 /* requestCode */).show();
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    return;
                                }
                                // The failure has a resolution. Resolve it.
                                // Called typically when the app is not yet authorized, and an
                                // authorization dialog is displayed to the user.
                                if (!authInProgress) {
                                    // The authInProgress guard stops a second dialog while one is
                                    // pending; the flag is cleared in onActivityResult or when the
                                    // dialog cannot start.
                                    try {
                                        Log.i(TAG, "Attempting to resolve failed connection");
                                        authInProgress = true;
                                        result.startResolutionForResult(mainActivity,
                                                REQUEST_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG, "Exception while starting resolution activity", e);
                                        authInProgress = false;
                                        authState = AuthState.notAuthenticated;
                                    }
                                }
                            }
                        }
                )
                .build();
    }

    ////////
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // After the OAuth dialog, a positive result reconnects unless a connection is already up
        // or under way; any other result sets notAuthenticated so a waiting insertSession gives
        // up.
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            }
            else {
                authState = AuthState.notAuthenticated;
            }
        }
    }

    public void onSaveInstanceState (Bundle outState)
    {
        // Saved so onCreate can restore it if the activity is recreated while the dialog is open.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }
    ////////

    private DataSource createDataSource(String name, DataType dataType) {
        // Raw data source owned by this app's package; the stream name, built from the session
        // name, tells the data sets apart, and mainActivity must be set.
        return new DataSource.Builder()
                .setAppPackageName(mainActivity.getPackageName())
                .setDataType(dataType)
                .setStreamName(name)
                .setType(DataSource.TYPE_RAW)
                .build();
    }

    /**
     * Create a {@link com.google.android.gms.fitness.request.SessionInsertRequest} to insert a
     * session into the History API via the Sessions API, and wait for the result.
     */
    public synchronized boolean insertSession(TrainingProfile trainingProfile, UVStdProgressBar progressBar)
    {
        // Resetting to unknown makes the wait below react only to callbacks from this attempt;
        // synchronized lets one upload run at a time, and the blocking calls mean this must run
        // off the main thread.
        authState = AuthState.unknown;
        progressBar.SetProgress(20);
        this.progressBar = progressBar;

        if (!mClient.isConnected() && !mClient.isConnecting()) {
            // If the blocking connect fails, for example because authorisation is pending, the
            // loop waits for a callback. It sleeps 500 ms at most 120 times, about 60 seconds. It
            // stops early when authState leaves unknown or the client connects.
            ConnectionResult r = mClient.blockingConnect();
            if (!r.isSuccess()) {
                int i = 120;
                while (authState == AuthState.unknown)
                {
                    if (mClient.isConnected()) break;
                    if (i-- <= 0) break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }

                if (!mClient.isConnected()) return false;
            }
        }

        // Any exception from building or inserting the session is logged and reported as false.
        try {
            return doInsertSession(trainingProfile);
        }
        catch (Exception e)
        {
            Log.e(TAG, "doInsertSession threw exception", e);
            return false;
        }
    }

    /**
     * Disconnects only an established connection; mClient must already exist.
     */
    public void shutdown() {
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    private boolean doInsertSession(TrainingProfile trainingProfile) {
        // Create a session with metadata about the activity.

        if (mainActivity == null) return false;

        progressBar.SetProgress(30);

        // Sports missing from the map, or a map left empty by the constructor, fall back to
        // "other".
        String activity = sportMappingMap.get(trainingProfile.sport);

        if (activity == null)
            activity = "other";

        // The session name also prefixes every data source stream name below.
        String sessionName = trainingProfile.sport + " " + trainingProfile.getName();

        long startTime = trainingProfile.startDateTicks;
        long endTime = trainingProfile.getEndTimeStamp();

        double speed = trainingProfile.avgSpeedTotal;
        double calories = trainingProfile.getTrainingCalories();

        DataSet activitySegments = DataSet.create(createDataSource(sessionName + " activity segments", DataType.TYPE_ACTIVITY_SEGMENT));
        // A single activity segment spans the whole training from start to end.
        DataPoint activitySegment = activitySegments.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        activitySegment.getValue(Field.FIELD_ACTIVITY).setActivity(activity);
        activitySegments.add(activitySegment);

        DataSet speedDataSet = DataSet.create(createDataSource(sessionName + " speeds", DataType.TYPE_SPEED));
        DataSet distanceDataSet = DataSet.create(createDataSource(sessionName + " distances", DataType.TYPE_DISTANCE_DELTA));
        DataSet cadenceDataSet = DataSet.create(createDataSource(sessionName + " cadences", DataType.TYPE_CYCLING_PEDALING_CADENCE));
        DataSet heartRateDataSet = DataSet.create(createDataSource(sessionName + " heartRates", DataType.TYPE_HEART_RATE_BPM));
        DataSet locationDataSet = DataSet.create(createDataSource(sessionName + " locations", DataType.TYPE_LOCATION_TRACK));

        // Sample at most about 80 points, but no finer than 200 m or 30 s
        double distStepSize = 200;
        // The step sizes allow about 80 samples but no finer than 200 m or 30,000. A 10,000 m
        // training gives 125, so the step stays 200 m; a 40,000 m one gives 500 m. A stopwatch
        // value of 3,600,000 gives a time step of 45,000.
        double dinc = (trainingProfile.trainingDistance / 80);
        if (dinc >= 200) distStepSize = dinc;
        long timeStepSize = 30 * 1000;
        long tinc = trainingProfile.getLapStopWatch().Ticks() / 80;
        if (tinc >= 30000) timeStepSize = tinc;

        // Starting values make the first position or no-position entry pass the time test whenever
        // its timestamp exceeds one time step.
        double lastDistance = -100;
        long lastTimestamp = 0;

        float lastDistanceValue = 0;

        for (TrainingEntry te : trainingProfile.getTrainingProtocol())
        {
            if (te.type == TrainingEntryType.Position || te.type == TrainingEntryType.NoPosition)
            {
                // An entry is sampled when either the distance or the time since the last sample
                // exceeds its step, whichever comes first.
                if ((te.trainingDistance - lastDistance > distStepSize) || (te.timestamp - lastTimestamp > timeStepSize))
                {
                    lastTimestamp = te.timestamp;
                    lastDistance = te.trainingDistance;

                    DataPoint dataPointSpeed = speedDataSet.createDataPoint().setTimestamp(te.timestamp, TimeUnit.MILLISECONDS);
                    // Speed is divided by 3.6, the factor from km/h to m/s.
                    dataPointSpeed.getValue(Field.FIELD_SPEED).setFloat((float) te.speed / 3.6f);
                    speedDataSet.add(dataPointSpeed);

                    DataPoint dataPointDistance = distanceDataSet.createDataPoint().setTimestamp(te.timestamp, TimeUnit.MILLISECONDS);
                    // Each distance point holds the gain since the previous sample, starting from
                    // 0: samples at 150, 360 and 580 m give 150, 210 and 220.
                    dataPointDistance.getValue(Field.FIELD_DISTANCE).setFloat((float) te.trainingDistance - lastDistanceValue);
                    lastDistanceValue = (float) te.trainingDistance;
                    distanceDataSet.add(dataPointDistance);

                    // Cadence and heart-rate points are added only when the training's average is
                    // positive, so those data sets stay empty otherwise; cadence is divided by 10
                    // first.
                    if (trainingProfile.avgCadence > 0) {
                        DataPoint dataPointCadence = cadenceDataSet.createDataPoint().setTimestamp(te.timestamp, TimeUnit.MILLISECONDS);
                        dataPointCadence.getValue(Field.FIELD_RPM).setFloat((float) te.cadence / 10f);
                        cadenceDataSet.add(dataPointCadence);
                    }

                    if (trainingProfile.avgHeartRate > 0) {
                        DataPoint dataPointHeartRate = heartRateDataSet.createDataPoint().setTimestamp(te.timestamp, TimeUnit.MILLISECONDS);
                        dataPointHeartRate.getValue(Field.FIELD_BPM).setFloat((float) te.heartRate);
                        heartRateDataSet.add(dataPointHeartRate);
                    }

                    // Location points are added only for entries with a position, and gpsDilution
                    // is stored as the accuracy value.
                    if (!te.position.IsNull())
                    {

                        DataPoint dataPointLocation = locationDataSet.createDataPoint().setTimestamp(te.timestamp, TimeUnit.MILLISECONDS);
                        dataPointLocation.getValue(Field.FIELD_LATITUDE).setFloat((float) te.position.latitude);
                        dataPointLocation.getValue(Field.FIELD_LONGITUDE).setFloat((float) te.position.longitude);
                        dataPointLocation.getValue(Field.FIELD_ALTITUDE).setFloat((float) te.position.altitude);
                        dataPointLocation.getValue(Field.FIELD_ACCURACY).setFloat((float) te.gpsDilution);
                        locationDataSet.add(dataPointLocation);
                    }
                }
            }
        }

        progressBar.SetProgress(40);

        DataSet caloriesDataSet = DataSet.create(createDataSource(sessionName + " calories", DataType.TYPE_CALORIES_EXPENDED));
        DataPoint dataPointCalories = caloriesDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // One calories point spans the whole training, with the training's calorie value divided
        // by 1000.
        dataPointCalories.getValue(Field.FIELD_CALORIES).setFloat((float) calories / 1000);
        caloriesDataSet.add(dataPointCalories);

        progressBar.SetProgress(50);

        Session session;
        session = new Session.Builder()
                .setName(sessionName)
                .setDescription(trainingProfile.description)
                .setIdentifier(trainingProfile.getTrainingDirFilePath())
                .setActivity(activity)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();

        // Build a session insert request
        SessionInsertRequest.Builder sessionInsertRequestBuilder = new SessionInsertRequest.Builder();
        // The activity segment set is always sent; every other data set is added only when it
        // holds points.
        sessionInsertRequestBuilder.setSession(session)
                .addDataSet(activitySegments);
        if (!speedDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(speedDataSet);
        if (!caloriesDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(caloriesDataSet);
        if (!cadenceDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(cadenceDataSet);
        if (!locationDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(locationDataSet);
        if (!heartRateDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(heartRateDataSet);
        if (!distanceDataSet.isEmpty()) sessionInsertRequestBuilder.addDataSet(distanceDataSet);

        Log.i(TAG, "Speed data set points: " + speedDataSet.getDataPoints().size());

        progressBar.SetProgress(60);

        SessionInsertRequest insertRequest = sessionInsertRequestBuilder.build();

        Log.i(TAG, "Inserting the session in the History API");
        PendingResult<Status> pendingResult = Fitness.SessionsApi.insertSession(mClient, insertRequest);

        // Wait up to one minute for the request to complete.
        Status insertStatus = pendingResult.await(1, TimeUnit.MINUTES);

        // Check for success.
        if (insertStatus.isSuccess()) {
            progressBar.SetProgress(100);
            Log.i(TAG, "Session insert was successful!");
            return true;

        } else {
            Log.i(TAG, "There was a problem inserting the session: " +
                    insertStatus.getStatusMessage());
            return false;
        }
    }
}

/*
 * Runs the watch-side main screen of a sports tracker. It either records a training locally with
 * the watch's GPS, compass/pedometer and heart-rate provider, or works as a remote control for the
 * phone app through the Wearable Data API. onCreate registers contexts with static helpers, sets
 * up the paged UI once the watch layout inflates, starts a foreground service and then chains the
 * location and body-sensor permission requests. onResume connects whatever the current tracking
 * mode needs, and onDataChanged copies phone data and settings into the shared RunGPSData and
 * Configuration before redrawing. Button taps and settings results go either to local controller
 * calls or to commands sent to the phone, and shutdown decides separately for each component
 * whether it may stop, based on the mode and on whether a training is running.
 */
package de.alsanor.rungps_uv_pro_full;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.updating.AppUpdater;
import de.alsanor.framework.rungps.coreuv.components.updating.UpdateListener;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.impl.android.AndroidGPSImplementation;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.rungps.wear_core.data_exchange.DataExchangeHandler;
import de.alsanor.rungps.wear_core.dialogs.SettingsActivity;
import de.alsanor.rungps.wear_core.dialogs.SportSelectorActivity;
import de.alsanor.rungps.wear_core.heart_rate.WearHeartRateProvider;
import de.alsanor.rungps.wear_core.helpWindow.HelpWindowActivity;
import de.alsanor.rungps.wear_core.rungps.RunGPSController;
import de.alsanor.rungps.wear_core.rungps.SportsHelper;
import de.alsanor.rungps.wear_core.rungps.WearInfoPages;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;
import de.alsanor.rungps.wear_core.ui.TheGridPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own Data API listener, Play Services connection callback, click listener for the
 * page buttons, and UpdateListener, whose Update() forwards to update().
 */
public class MainActivity extends WearableActivity
        implements DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, UpdateListener
{
    /**
     * Built in onCreate but connected only in onResume; the data listener is added in onConnected
     * and removed in onDestroy only while the client is still connected.
     */
    private GoogleApiClient mGoogleApiClient;
    private DataExchangeHandler dataExchangeHandler;
    /**
     * Watch heart-rate source; it connects when the configuration enables it or the body-sensor
     * permission is granted, and disconnects in shutdown when bleCanShutdown is true or when the
     * phone turns the setting off.
     */
    private WearHeartRateProvider hrp;

    /**
     * Request code matched in onRequestPermissionsResult; the location request uses the literal 1,
     * so the two codes must stay different.
     */
    private static final int MY_PERMISSION_BODY_SENSORS = 4;
    /**
     * 15 * 60 * 1000 = 900000 ms, the minimum gap between automatic syncAllToHost(false) calls
     * triggered by incoming phone data in remote mode.
     */
    private static long AUTO_SYNC_ON_DATA_UPDATE_INTERVAL = 15 * 60 * 1000;

    /**
     * Single phone-state snapshot, filled by readDataMap in onDataChanged and read by the button
     * handlers and shutdown; the same instance is handed to the pager adapter and
     * TrackingModeWear.
     */
    private final RunGPSData rungpsData = new RunGPSData();

    /**
     * Set when the watch stub inflates; true when the inflated layout contains the round_layout
     * view.
     */
    private boolean isRoundLayout = false;
    /**
     * Time of the last automatic sync; starting at 0 means the first qualifying data update syncs
     * at once, because now minus 0 exceeds 900000 ms.
     */
    private long lastAutoTrainingSyncOnDataUpdate = 0;
    /**
     * The handler that was installed before mWearUEH, kept so crashes still reach the default
     * behaviour after ErrorService is started.
     */
    private Thread.UncaughtExceptionHandler mDefaultUEH;

    /**
     * Created only in setupScreenMode when keep-screen-on is off; otherwise both alarm fields stay
     * null, which refreshDisplayAndSetNextUpdate and onStop check for.
     */
    private AlarmManager mAmbientStateAlarmManager;
    private PendingIntent mAmbientStatePendingIntent;
    /**
     * 2000 ms; ambient redraws are aligned to multiples of this.
     */
    private static final long AMBIENT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Null until the watch stub has inflated; updateDisplay returns early while it is null.
     */
    private GridViewPager pager;
    private TheGridPagerAdapter theGridPagerAdapter;

    /**
     * Created in onCreate and recreated in onResume after shutdown set it to null; shutdown uses
     * null as a marker so that QuitApplication and the service stop run only once per updater
     * instance.
     */
    AppUpdater appUpdater;

    /**
     * Passes the Throwable, which is Serializable, as an extra to ErrorService, then delegates so
     * the usual crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mWearUEH = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e)
        {
            Intent intent = new Intent(MainActivity.this, ErrorService.class);
            intent.putExtra("exception", e);
            startService(intent);
            mDefaultUEH.uncaughtException(t, e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getIntent().getStringExtra("command");

        // The previous handler must be captured before ours replaces it, or mWearUEH would chain
        // to itself.
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mWearUEH);

        PackageManager pam = getPackageManager();
        PackageInfo pi;
        try {
            // If the package lookup fails, only the stack trace is printed and RunGPSBase.version
            // and build keep their earlier values.
            pi = pam.getPackageInfo(this.getClass().getPackage().getName(), 0);
            RunGPSBase.version = pi.versionName + " ";
            RunGPSBase.build = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // A static flag can outlive a finished activity within the same process, so it is cleared
        // on every create.
        ThisApplication.shutdownRequested = false;

        SportsHelper.setContext(this);
        UVToast.setContext(this);
        BLESensorManager.setContext(this);
        BluetoothLEManager.setContext(this);
        AndroidGPSImplementation.setActivity(this);

        final Resources res = getResources();
        // The adapter exists before the layout inflates, so the inflation listener below can
        // configure it and attach it to the pager; it shares rungpsData with this activity.
        theGridPagerAdapter = new TheGridPagerAdapter(this, getFragmentManager(), this, rungpsData);
        final WatchViewStub stub = this.findViewById(R.id.watch_view_stub);
        // WatchViewStub picks the round or rectangular layout and inflates it later, so everything
        // that needs the pager or layout shape waits for this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                FrameLayout roundLayout = findViewById(R.id.round_layout);
                isRoundLayout = (roundLayout != null);

                WindowManager window = (WindowManager) getSystemService(MainActivity.WINDOW_SERVICE);
                Display display = window.getDefaultDisplay();
                Point point = new Point(0, 0);
                display.getSize(point);
                int scrnHeight = point.y;
                int scrnWidth = point.x;
                // A chin is assumed unless the layout is round and the screen is square. For
                // example, a round 320x290 screen gives true, a round 360x360 screen gives false,
                // and any rectangular layout gives true.
                boolean isChinAvailable = !(isRoundLayout && (scrnWidth == scrnHeight));
                theGridPagerAdapter.setRoundLayout(isRoundLayout, isChinAvailable);

                pager = findViewById(R.id.pager);
                // Uses the round column margin when the insets report a round screen, then passes
                // the insets on to the pager so it still applies them itself.
                pager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
                {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
                    {
                        final boolean round = insets.isRound();
                        int rowMargin = res.getDimensionPixelOffset(R.dimen.page_row_margin);
                        int colMargin = res.getDimensionPixelOffset(round ?
                                R.dimen.page_column_margin_round : R.dimen.page_column_margin);
                        pager.setPageMargins(rowMargin, colMargin);
                        pager.onApplyWindowInsets(insets);
                        return insets;
                    }
                });

                pager.setAdapter(theGridPagerAdapter);
                DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
                dotsPageIndicator.setPager(pager);
            }
        });

        ThisApplicationSettings.init(MainActivity.this);

        // The client is only built here; connect() is called in onResume, and the callbacks come
        // back to onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The same handler and client are given to the controller singleton, so local controller
        // actions and this activity send through one channel.
        dataExchangeHandler = new DataExchangeHandler(mGoogleApiClient);
        RunGPSController.getInstance().setDataExchangeHandler(dataExchangeHandler);
        hrp = new WearHeartRateProvider();
        hrp.init(this);

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        ConfigurationRootPath.setContext(this);
        HourGlass.setContext(this);
        Trans.setResources(getResources());
        AndroidGPSImplementation.setLocationManager(locationManager, sensorManager, this);
        CompassAndPedometer.setSensorManager(sensorManager);

        RunGPSBase runGPSBase = RunGPSBase.getInstance();
        // The GPS comes from RunGPSBase after initForWear, and RunGPSBase then registers itself as
        // that GPS's listener.
        runGPSBase.initForWear(locationManager, sensorManager, this);
        runGPSBase.getGPS().AddListener(runGPSBase);

        WearInfoPages.getInstance().initIfPossible();
        TrackingModeWear.getInstance().init();
        // Runs before any phone data has arrived, so TrackingModeWear sees the freshly constructed
        // rungpsData.
        TrackingModeWear.getInstance().update(rungpsData);

        appUpdater = new AppUpdater(this);

        // Needs RunGPSBase's configuration, so it must follow the initialisation above.
        setupScreenMode();

        // A failure to start the service is only logged and the activity keeps running.
        try {
            Intent regularService = new Intent(this, MainService.class);
            regularService.setAction("com.example.android.apis.FOREGROUND");
            startService(regularService);
        } catch (Exception e) {
            Log.e(ThisApplication.appName, "service creation", e);
        }

        // Comes last, so a permission dialog appears over a fully set-up screen.
        checkLocationPermission();
    }

    /**
     * Body sensors are checked directly only when location is already granted; otherwise the check
     * continues from onRequestPermissionsResult once location is granted, so a denied location
     * permission means body sensors are never requested.
     */
    public void checkLocationPermission() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            checkBodySensorsPermission();
        }
    }

    private void requestLocationPermission() {
        // The rationale dialog cannot be cancelled and has only the positive button, which issues
        // the request with code 1 as handled in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            new AlertDialog.Builder(this).setTitle(Trans.t(938)).setMessage(Trans.t(939))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            })
                    .setIcon(android.R.drawable.stat_sys_warning).show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1); // comes asynch. at onRequestPermissionsResult
        }
    }

    /**
     * Does nothing when the permission is already granted; the heart-rate provider is then
     * connected by onResume or onDataChanged according to the configuration.
     */
    public void checkBodySensorsPermission() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS)
                != PackageManager.PERMISSION_GRANTED) {
            requestBodySensorsPermission();
        }
    }

    private void requestBodySensorsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.BODY_SENSORS)) {

            new AlertDialog.Builder(this).setTitle(Trans.t(938)).setMessage(Trans.t(942))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.BODY_SENSORS},
                                            MY_PERMISSION_BODY_SENSORS);
                                }
                            })
                    .setIcon(android.R.drawable.stat_sys_warning).show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BODY_SENSORS},
                    MY_PERMISSION_BODY_SENSORS);
        }
    }

    /**
     * Shows a message-only warning; its button just closes the dialog.
     */
    private void alertAlert(String msg)
    {
        new AlertDialog.Builder(this).setTitle(Trans.t(938)).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setIcon(android.R.drawable.stat_sys_warning).show();
    }

    /**
     * grantResults can be empty when the request is interrupted, and then nothing happens. A
     * location grant connects the GPS and continues to body sensors, and a location denial repeats
     * the explanation text. A body-sensor grant connects the heart-rate provider, and a
     * body-sensor denial is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    RunGPSBase.getInstance().getGPS().Connect();
                    checkBodySensorsPermission();
                }
                else
                {
                    if(grantResults.length > 0) alertAlert(Trans.t(939));
                }
                break;

            case MY_PERMISSION_BODY_SENSORS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    hrp.connect();
                }
                break;
        }
    }

    /**
     * Called from onCreate and again from onDataChanged when the phone changes keepScreenTurnedOn.
     * With the setting off, ambient mode is enabled and a PendingIntent is prepared that reopens
     * this activity for the 2-second ambient redraws.
     */
    private void setupScreenMode()
    {
        Configuration config = RunGPSBase.getInstance().getConfiguration();
        Log.d(ThisApplication.appName, "Keep screen on: " + config.getKeepScreenOnAndroidWear());
        if (config.getKeepScreenOnAndroidWear())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setAmbientEnabled();

            mAmbientStateAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent ambientStateIntent = new Intent(getApplicationContext(),
                    MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so a
            // repeated setupScreenMode does not create a second alarm target.
            mAmbientStatePendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, ambientStateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent instead of the one that created the
        // activity.
        setIntent(intent);

        refreshDisplayAndSetNextUpdate();
    }

    /**
     * Redraws and, only while in ambient mode, sets an exact wake-up alarm at the next 2-second
     * boundary. For example, timeMs 10500 gives 10500 % 2000 = 500, a delay of 1500 and a trigger
     * at 12000; at exactly 12000 the delay is a full 2000, never 0. Outside ambient mode no alarm
     * is set, so the chain ends.
     */
    private void refreshDisplayAndSetNextUpdate()
    {
        updateDisplay();

        long timeMs = System.currentTimeMillis();
        if (isAmbient())
        {
            long delayMs = AMBIENT_INTERVAL_MS - (timeMs % AMBIENT_INTERVAL_MS);
            long triggerTimeMs = timeMs + delayMs;
            if (mAmbientStateAlarmManager != null)
                mAmbientStateAlarmManager.setExact(
                        AlarmManager.RTC_WAKEUP, triggerTimeMs,
                        mAmbientStatePendingIntent);
        }
    }

    /**
     * Connects the client on every resume, and connects the heart-rate provider only if the
     * configuration enables it. The GPS is connected only in outdoor mode and when not already
     * connected, and the pedometer only in the two indoor modes. The updater is recreated after
     * shutdown has set it to null.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mGoogleApiClient.connect();
        if(RunGPSBase.getInstance().getConfiguration().getUseHeartRateFromAndroidWear())
            hrp.connect();
        if(TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.outdoor)
        {
            if(!RunGPSBase.getInstance().getGPS().IsConnected())
                RunGPSBase.getInstance().getGPS().Connect();
        }
        if((TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.indoorSwimming) ||
                (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.indoorPedometer))
        {
            RunGPSBase.getInstance().getCompassAndPedometer().connect();
        }
        if(appUpdater == null) appUpdater = new AppUpdater(this);

        // in case of remote control, the phone app might be not running yet
        if((!isAmbient()) &&
                (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl))
        {
            dataExchangeHandler.sendCommandToRunGPS("startApp");
            dataExchangeHandler.sendCommandToRunGPS("connectApp");
        }
    }


    /**
     * Registers for phone data only once connected. A full sync with true is attempted only in
     * remote mode and only when the phone data is up to date.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.d(ThisApplication.appName, "Wear connected");
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        // in case of remote control, the phone app might be not running yet
        if ((!isAmbient()) &&
                (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl))
        {
            dataExchangeHandler.sendCommandToRunGPS("startApp");
            dataExchangeHandler.sendCommandToRunGPS("connectApp");
        }

        if(rungpsData.isUpToDate())
        {
            if (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
                dataExchangeHandler.syncAllToHost(true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d(ThisApplication.appName, "Wear connection suspended");
    }

    @Override
    public void onClick(View v)
    {
        // The ids belong to buttons on the adapter's pages, for which this activity is the click
        // listener.
        switch(v.getId())
        {
            case R.id.menuButton:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // The result returns through onActivityResult under SETTINGS_REQUEST.
                startActivityForResult(settingsIntent, SETTINGS_REQUEST);
                break;

            case R.id.splitButton:
                // In remote mode the split happens on the phone; otherwise the local controller
                // splits the running training.
                if(TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
                {
                    dataExchangeHandler.sendCommandToRunGPS("split");
                }
                else
                {
                    RunGPSController.getInstance().SplitTraining();
                }
                break;

            case R.id.sportButton:
                Intent sportSelectorIntent = new Intent(this, SportSelectorActivity.class);
                startActivity(sportSelectorIntent);
                break;

            // Remote mode toggles based on the phone's last reported isRunning; for example,
            // isRunning true sends trainingStop. When the snapshot is stale, start and connect
            // commands go out first.
            case R.id.startButton:
                if (TrackingModeWear.getInstance().get() != TrackingModeWear.Mode.remoteControl)
                {
                    RunGPSController.getInstance().StartStopTraining();
                }
                else
                {
                    if(!rungpsData.isUpToDate()) // phone app could be not running
                    {
                        dataExchangeHandler.sendCommandToRunGPS("startApp");
                        dataExchangeHandler.sendCommandToRunGPS("connectApp");
                    }
                    dataExchangeHandler.sendCommandToRunGPS(rungpsData.isRunning ?
                            "trainingStop" : "trainingStart");
                }
                break;
        }
    }

    /**
     * Request code for the settings activity, checked in onActivityResult.
     */
    private static final int SETTINGS_REQUEST = 99;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SETTINGS_REQUEST &&
                resultCode == RESULT_OK)
        {
            String command = data.getStringExtra("command");
            if (command != null)
            {
                switch (command) {
                    // With a fresh remote connection, the phone is asked to stop and quit, and the
                    // watch closes only when phone data reports phoneAppIsRunning false. Otherwise
                    // shutdown(true) also tells the phone to quit, if it is allowed to stop the
                    // heart-rate side.
                    case "quit":
                        if ((TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
                            && rungpsData.isUpToDate())
                        {
                            dataExchangeHandler.sendCommandToRunGPS("stopApp");
                            dataExchangeHandler.sendCommandToRunGPS("quitPhoneApp");
                            // onDataChanged will cause shutdown() and finish()
                        }
                        else
                        {
                            shutdown(true);
                            finish();
                        }
                        break;

                    // After a mode change in remote mode, settings are pushed to the phone without
                    // the true flag used for a full training sync.
                    case "modeChanged":
                        if ((TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
                            && rungpsData.isUpToDate())
                            dataExchangeHandler.syncAllToHost(false);
                        break;

                    // Without a fresh remote connection the sync cannot run, so a help window is
                    // shown instead, with each '|' in the text turned into a line break.
                    case "syncTrainings":
                        if((TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
                                && rungpsData.isUpToDate())
                        {
                            dataExchangeHandler.syncAllToHost(true);
                        }
                        else
                        {
                            Intent helpWindowIntent = new Intent(this, HelpWindowActivity.class);
                            String text = Trans.t(936).replace('|', '\n');
                            helpWindowIntent.putExtra("text", text);
                            startActivity(helpWindowIntent);
                        }
                        break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * shutdown(false) leaves running components alive when a training continues, and cancelling
     * the alarm stops the ambient redraw chain while the activity is not visible.
     */
    @Override
    protected void onStop()
    {
        shutdown(false);

        if (mAmbientStateAlarmManager != null && mAmbientStatePendingIntent != null) {
            mAmbientStateAlarmManager.cancel(mAmbientStatePendingIntent);
        }

        super.onStop();
    }

    /**
     * After onStop's shutdown has set appUpdater to null, this call does not repeat
     * QuitApplication or the service stop, but the other disconnect steps may run again.
     */
    @Override
    protected void onDestroy()
    {
        shutdown(false);
        if (mGoogleApiClient.isConnected())
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
        super.onDestroy();
    }

    /**
     * Synchronized so that lifecycle calls and the data callback cannot interleave.
     * trainingIsRunning comes from the phone in remote mode and from the lap stopwatch otherwise.
     * For example, in local outdoor mode with a running training and background heart rate
     * enabled, only the compass is disconnected, and GPS, heart rate and the updater keep running.
     */
    private synchronized void shutdown(boolean sendQuitCommandToPhone)
    {
        Configuration config = RunGPSBase.getInstance().getConfiguration();
        boolean isRemoteMode = TrackingModeWear.getInstance().get() ==
                TrackingModeWear.Mode.remoteControl;
        boolean trainingIsRunning = isRemoteMode ? rungpsData.isRunning :
                RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning();
        boolean bleCanShutdown = isRemoteMode ? (!rungpsData.phoneAppIsRunning) :
                (!trainingIsRunning);
        // When watch heart rate or its background use is off, nothing needs to keep the heart-rate
        // side alive, so it may always stop.
        if(!config.getUseHeartRateFromAndroidWear() ||
           !config.getUseHeartRateFromAndroidWearInBackground())
            bleCanShutdown = true;
        boolean gpsCanShutdown = (TrackingModeWear.getInstance().get() !=
                TrackingModeWear.Mode.outdoor) ||
                (!trainingIsRunning);
        boolean compassCanShutdown = (!trainingIsRunning);
        // In remote and outdoor modes the compass/pedometer is not kept running, so it is always
        // disconnected.
        if((TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl) ||
                (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.outdoor)) {
            compassCanShutdown = true;
        }
        boolean appUpdaterCanShutdown = isRemoteMode || (!trainingIsRunning);
        // Besides disconnecting the heart-rate provider, this tells the phone app to stop and
        // disconnect, and to quit when asked.
        if(bleCanShutdown)
        {
            dataExchangeHandler.sendCommandToRunGPS("stopApp");
            if(sendQuitCommandToPhone) dataExchangeHandler.sendCommandToRunGPS("quitPhoneApp");
            dataExchangeHandler.sendCommandToRunGPS("disconnectApp");
            hrp.disconnect();
        }

        if(gpsCanShutdown)
        {
            RunGPSBase.getInstance().getGPS().Disconnect();
        }

        if(compassCanShutdown)
        {
            RunGPSBase.getInstance().getCompassAndPedometer().disconnect();
        }

        if(appUpdaterCanShutdown)
        {
            // The null check and reset make this block run once until onResume creates a new
            // updater.
            if(appUpdater != null)
            {
                appUpdater.Stop();
                appUpdater = null;

                RunGPSController c = RunGPSController.getInstance();
                if(c != null) c.QuitApplication();

                shutdownService();
            }
        }
    }

    /**
     * Stops MainService; stopService targets the component, so the action only mirrors the one
     * used when starting it.
     */
    void shutdownService()
    {
        try
        {
            Intent regularService = new Intent(this, MainService.class);
            regularService.setAction("com.example.android.apis.BACKGROUND");
            stopService(regularService);
        }
        catch (Exception e)
        {
            Log.e(ThisApplication.appName, "service termination", e);
        }
    }

    /**
     * Handles two kinds of changed items: a command item, where only syncTrainingConfirmed is
     * acted on, and the data and configuration items. Deleted events are ignored.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents)
    {
        boolean remoteMode = TrackingModeWear.getInstance().get() ==
                TrackingModeWear.Mode.remoteControl;

        for(DataEvent event : dataEvents)
        {
            if(event.getType() == DataEvent.TYPE_CHANGED)
            {
                DataItem item = event.getDataItem();
                if(item.getUri().getPath().compareTo("/rungpsWearPhone2WearCommand") == 0)
                {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String command = dataMap.getString("de.alsanor.key.command");
                    // The phone confirms a synced training; the named directory is deleted only if
                    // it exists, lies strictly below the user directory after canonicalisation,
                    // and is not the training currently being recorded.
                    if("syncTrainingConfirmed".equals(command))
                    {
                        String trainingDir = dataMap.getString("de.alsanor.key.extraValue");
                        // The name comes from the phone and is joined to the user directory by
                        // plain concatenation, so the isBelowDir check below is what keeps
                        // deletions inside that directory.
                        File f = new File(UserProfile.GetDir() + File.separatorChar + trainingDir);
                        String currentTrainingDir = RunGPSBase.getInstance().
                                getTrainingProfile().getTrainingDirFilePath();
                        if(f.exists() && isBelowDir(new File(UserProfile.GetDir()), f) &&
                                (!f.getPath().equals(currentTrainingDir)))
                        {
                            FileUtils.DeleteRecursively(f.getPath());
                            Log.d(ThisApplication.appName, "Deleting training dir " + trainingDir);
                        }
                        else
                        {
                            Log.d(ThisApplication.appName, "NOT deleting training dir " + trainingDir);
                        }
                    }
                }
                // Data (/rungpsData) and configuration (/rungpsDataConfiguration) items.
                else if(item.getUri().getPath().startsWith("/rungpsData"))
                {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    // Overwrites the shared snapshot before the comparisons below read it.
                    dataExchangeHandler.readDataMap(dataMap, rungpsData);

                    Configuration config = RunGPSBase.getInstance().getConfiguration();
                    boolean configIsChanged = false;

                    // The old setting is kept before it is overwritten, so the checks below react
                    // only to transitions: false to true connects, true to false disconnects, and
                    // true staying true neither reconnects nor disconnects.
                    boolean useBT4HRM = config.getUseHeartRateFromAndroidWear();
                    if(useBT4HRM != rungpsData.useAndroidWearHeartRateMonitor)
                    {
                        config.setUseHeartRateFromAndroidWear(rungpsData.useAndroidWearHeartRateMonitor);
                        configIsChanged = true;
                    }
                    if(config.getUseHeartRateFromAndroidWear())
                    {
                        if(!useBT4HRM) hrp.connect();

                        // Each data update in remote mode returns the latest watch heart rate to
                        // the phone.
                        if(remoteMode)
                            dataExchangeHandler.sendHeartRateToRunGPS(hrp.getHeartRate());
                    }
                    else
                    {
                        if(useBT4HRM) hrp.disconnect();
                    }

                    boolean useBT4HRMIB = config.getUseHeartRateFromAndroidWearInBackground();
                    if(useBT4HRMIB != rungpsData.useAndroidWearHeartRateMonitorInBackground)
                    {
                        config.setUseHeartRateFromAndroidWearInBackground(rungpsData.useAndroidWearHeartRateMonitorInBackground);
                        configIsChanged = true;
                    }
                    if(rungpsData.keepScreenTurnedOn != config.getKeepScreenOnAndroidWear())
                    {
                        config.setKeepScreenOnAndroidWear(rungpsData.keepScreenTurnedOn);
                        configIsChanged = true;
                        // Re-applies keep-screen-on or ambient setup immediately when the phone
                        // changes it.
                        setupScreenMode();
                    }

                    // Saves once, however many of the three settings changed.
                    if(configIsChanged)
                    {
                        config.Save();
                    }

                    if(remoteMode)
                    {
                        update();

                        // Throttled auto-sync: with the last sync at 0 the first fresh update
                        // syncs, and the next happens only after more than 900000 ms.
                        if((System.currentTimeMillis() - lastAutoTrainingSyncOnDataUpdate >
                                AUTO_SYNC_ON_DATA_UPDATE_INTERVAL) && rungpsData.isUpToDate())
                        {
                            dataExchangeHandler.syncAllToHost(false);
                            lastAutoTrainingSyncOnDataUpdate = System.currentTimeMillis();
                        }

                        // This also completes the quit flow started from the settings result in
                        // remote mode.
                        if(!rungpsData.phoneAppIsRunning) // remote app has quit
                        {
                            shutdown(false);
                            finish();
                        }
                    }
                }
            }
            else if (event.getType() == DataEvent.TYPE_DELETED)
            {
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links. The added trailing separator means base /a/b becomes
     * /a/b/, so /a/bc/x is rejected, and the base itself, whose canonical path /a/b lacks the
     * separator, is also rejected. An IOException counts as not below.
     */
    private static boolean isBelowDir(File baseDir, File f)
    {
        try
        {
            String basePath = baseDir.getCanonicalPath();
            if(!basePath.endsWith(File.separator)) basePath += File.separator;
            return f.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Switches the pages to their ambient look, then redraws and sets the first 2-second alarm.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails)
    {
        super.onEnterAmbient(ambientDetails);

        Log.d(ThisApplication.appName, "Enter ambient");
        theGridPagerAdapter.enterAmbient();
        refreshDisplayAndSetNextUpdate();
    }

    /**
     * No alarm is cancelled here; an alarm that is still pending fires once more, and
     * refreshDisplayAndSetNextUpdate then sets no new one because the screen is no longer ambient.
     */
    @Override
    public void onExitAmbient()
    {
        super.onExitAmbient();
        Log.d(ThisApplication.appName, "Leave ambient");
        theGridPagerAdapter.leaveAmbient();
    }

    /**
     * The system's own ambient tick also redraws and realigns the alarm.
     */
    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        refreshDisplayAndSetNextUpdate();
    }

    /**
     * UpdateListener callback; AppUpdater is constructed with this activity as its argument.
     */
    @Override
    public void Update()
    {
        update();
    }

    /**
     * In local mode, copies the watch heart rate into RunGPS's provider when it is positive, so a
     * 0 reading keeps the previous value. The redraw is posted with runOnUiThread because views
     * may only change on the UI thread, and runOnUiThread runs at once when already on that
     * thread.
     */
    private void update()
    {
        if(TrackingModeWear.getInstance().get() != TrackingModeWear.Mode.remoteControl)
        {
            // local mode
            if(hrp.isConnected()) // update HR in RunGPS
            {
                int hr = hrp.getHeartRate();
                if( hr > 0)
                {
                    RunGPSBase.getInstance().GetHeartRateProvider().SetCurrentHeartRate(hr);
                }
            }
        }

        TrackingModeWear.getInstance().update(rungpsData);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateDisplay();
            }
        });
    }

    private void updateDisplay()
    {
        if((pager == null) || (theGridPagerAdapter == null)) return;
        // GridViewPager reports the current page as x = column and y = row, which the adapter
        // takes as row, then column.
        Point p = pager.getCurrentItem();
        theGridPagerAdapter.update(p.y, p.x);
    }

    /**
     * Only logged; the next attempt is the connect() in a later onResume.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.d(ThisApplication.appName, "Wear connection failed");
    }
}

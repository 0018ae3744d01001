/*
 * The main activity shows one full-screen custom view and points the framework's static helpers
 * and singletons at this activity or its context. onCreate sets up edge-to-edge insets, the app
 * settings, a one-time splash, version info, a stored user id and device id. It then starts
 * TrainerUVService and registers a music broadcast receiver. The inner MyView sends drawing, keys
 * and touches to the UVGui singleton and creates the controller's components on the first paint
 * after RunGPSBase is initialised. onPause saves profiles and configuration, and onDestroy stops
 * the service only when no training stop watch is running.
 */
package de.alsanor.rungps_uv_pro_full;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.help.IBrowserOpenHelper;
import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.dropbox.DropboxUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.google_fit.GoogleFitUploader;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.android.HTMLViewerActivity;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.android.Splash;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.application.exceptions.CustomExceptionHandler;
import de.alsanor.framework.rungps.frameworks.cadence.GSensorPedometer;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.BluetoothLEHeartRateManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.musicControl.MusicPlayerHelper;
import de.alsanor.framework.rungps.frameworks.power.BatteryLife;
import de.alsanor.framework.rungps.frameworks.serial_comm.SerialConnector;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookPictureSelector;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookSharer;
import de.alsanor.framework.rungps.frameworks.sharing.PositionSharer;
import de.alsanor.framework.rungps.frameworks.sharing.TrainingSharer;
import de.alsanor.framework.rungps.frameworks.speaker.SoundEngine;
import de.alsanor.framework.rungps.frameworks.speaker.tts.NativeSpeechEngine;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.BuyProVersionDialog;

import java.io.File;

public class TrainerUV extends Activity
                implements IBrowserOpenHelper {

    /**
     * Request code that onActivityResult matches to mark TTS data as installed.
     */
    static final int TTS_DATA_CHECK_CODE = 99;
    /**
     * Static, so it outlives a recreated activity in the same process and the splash starts at
     * most once per process.
     */
    static boolean splashScreenHasBeenShown = false;


    /**
     * Assigned in onCreate, before the insets listener that null-checks it can run.
     */
    private MyView myView;

    /**
     * These fields take the shared singleton instances when the activity is constructed, so every
     * lifecycle callback works on the same objects.
     */
    UVGui gui = UVGui.GetInstance();
    BatteryLife batteryLife = new BatteryLife();
    GoogleFitUploader googleFitUploader = GoogleFitUploader.getInstance();
    DropboxUploader dropboxUploader = DropboxUploader.getInstance();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the bundle on so the Google Fit uploader gets it back through
        // onCreate(savedInstanceState) after a recreation.
        googleFitUploader.onSaveInstanceState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Keeps UVGui's focus state in step with the window.
        UVGui.GetInstance().setFocussed(hasFocus);
    }

    @Override
    public void openBrowser(String url, boolean externalBrowser) {
        try {
            if(externalBrowser) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, HTMLViewerActivity.class);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, "text/html");
                startActivity(intent);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    @Override
    protected void onPause() {
        // Saves before super.onPause. Each part is null-checked, so a pause that comes before
        // RunGPSBase has loaded a profile or configuration skips that part.
        RunGPSBase runGPSBase = RunGPSBase.getInstance();
        if (runGPSBase.getTrainingProfile() != null)
            runGPSBase.getTrainingProfile().Flush();
        if (runGPSBase.getUserProfile() != null) {
            // The position is remembered just before the user profile is saved, in this order.
            runGPSBase.remememberPosition();
            runGPSBase.getUserProfile().save();
        }
        if(runGPSBase.getConfiguration() != null)
            runGPSBase.getConfiguration().Save();
        super.onPause();
        // The battery monitor is paused here and resumed in onResume, so it is active only while
        // the activity is in the foreground.
        batteryLife.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        batteryLife.onResume(this);
        dropboxUploader.onResume();
    }

    /**
     * Android R and newer hide the status bar through the window's insets controller. Older
     * versions use the fullscreen system UI flag.
     */
    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before the content view, so the view draws under the system bars. The insets
        // listener below then supplies the bar sizes that MyView subtracts.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedInstanceState);

        myView = new MyView(this);
        setContentView(myView);


        // Reads the top and bottom system bar insets and hands them to MyView, which redraws with
        // a smaller drawable height. Returning CONSUMED stops the insets from being dispatched
        // further.
        ViewCompat.setOnApplyWindowInsetsListener(myView, (v, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            Log.d("InsetsDebug", "Status Bar Height: " + statusBarHeight);
            Log.d("InsetsDebug", "Navigation Bar Height: " + bottomInset);
            if (myView != null) {
                myView.setSystemBarInsets(statusBarHeight,bottomInset);
            }
            return WindowInsetsCompat.CONSUMED;
        });

        // Must run early, because later steps read ThisApplication.appName and applicationMode.
        ThisApplicationSettings.init(this);
        ConfigurationRootPath.setContext(this);

        if (splashScreenHasBeenShown == false) {
            splashScreenHasBeenShown = true;
            Intent i = new Intent(this, Splash.class);
            startActivity(i);
        }

        // Reads the version name and code for the package named after this class's Java package.
        // If the lookup fails, the trace is printed and RunGPSBase.version and build keep whatever
        // they held.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getClass().getPackage().getName(), 0);
            // A trailing space is appended to the version name.
            RunGPSBase.version = info.versionName + " ";
            RunGPSBase.build = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Static state can survive from an earlier activity in the same process, so the shutdown
        // flag is cleared on every create.
        ThisApplication.shutdownRequested = false;

        Trans.setResources(this.getResources());
        VoiceTrans.setResources(this.getResources());
        UVSkin.setResources(this.getResources());

        // The user id lives in this activity's private preferences, and 0 means none is stored
        // yet. applicationMode was just set to 6, so the branch runs whenever nothing is stored.
        // It creates a new id from Ticker.getTicks() and commits it right away.
        SharedPreferences      mPrefs = getPreferences(MODE_PRIVATE);
        long userID = mPrefs.getLong("userID", 0);
        if(userID == 0 && ThisApplication.applicationMode != 4)
        {
            userID = Ticker.getTicks();
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putLong("userID", userID);
            ed.commit();
        }
        // The licence first-install time is set from the user id first, then from the
        // last-modified time of the installed package file when that file exists.
        LicenceManager.setFirstInstallationTimestampFromPreferences(userID);
        String path = this.getPackageCodePath();
        if(path != null) {
            File fileNIO = new File(path);
            if(fileNIO.exists())
                LicenceManager.setFirstInstallationTimestampByPackageDate(fileNIO.lastModified());
        }

        UVResourceManager.setResources(this.getResources());

        // Static helpers receive this activity or its context. They must be set before the GUI or
        // the service uses them.
        SerialConnector.setActivity(this);
        MusicPlayerHelper.setContext(this);
        TrainingSharer.setContext(this);
        TrainingUploader.setContext(this);
        PositionSharer.setContext(this);
        Pinger.setActivity(this);
        GSensorPedometer.setSensitivity(36);
        FacebookPictureSelector.init(this);
        FacebookSharer.init(this);
        NativeSpeechEngine.setContext(this);
        // Marks TTS data as installed without running a check.
        NativeSpeechEngine.setTTSDataInstalled(true);

        // If starting the service fails, the failure is logged and onCreate goes on without it.
        try {
            Intent intent = new Intent(this, TrainerUVService.class);
            intent.setAction("com.example.android.apis.FOREGROUND");
            startService(intent);
        } catch (Exception ex) {
            Log.e(ThisApplication.appName, "service creation", ex);
        }

        HelpHelper.setBrowserOpenHelper(this);

        // Gives the controller the activity, and MyView's constructor has already given it the
        // view.
        RunGPSController.getInstance().setParentActivity(this);

        googleFitUploader.setMainActivity(this);
        googleFitUploader.onCreate(savedInstanceState);

        dropboxUploader.setMainActivity(this);

        // Listens for standard music player broadcasts. RECEIVER_EXPORTED lets broadcasts from
        // other apps through. The receiver is unregistered in shutdownService or onDestroy.
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.playbackcomplete");
        iF.addAction("com.android.music.queuechanged");
        registerReceiver(mReceiver, iF, Context.RECEIVER_EXPORTED);


        // Runs after the preferences are available, so a stored device id wins over a new one.
        setDeviceIMEI();
    }

    /**
     * Copies artist and track from the broadcast extras into MusicPlayerHelper. Missing values
     * become "- " and "-". Any exception is logged, so a bad broadcast cannot crash the activity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String cmd = intent.getStringExtra("command");
                String artist = intent.getStringExtra("artist");
                String album = intent.getStringExtra("album");
                String track = intent.getStringExtra("track");

                if (track == null)
                    track = "-";
                if (artist == null)
                    artist = "- ";
                MusicPlayerHelper.setArtist(artist);
                MusicPlayerHelper.setSongTitle(track);
            }
            catch (Exception e) {
                Log.e(ThisApplication.appName, "Cannot receive new song info", e);
            }
        }
    };

    /**
     * Handles only request code 1. It scans the paired arrays for the two location permissions.
     * Example: FINE granted and BACKGROUND denied gives fineLocation true, so the GPS connects.
     * The device id is refreshed whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean fineLocation = false;
            boolean backgroundLocation = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                switch (permissions[i]) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        fineLocation = granted;
                        break;
                    case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                        backgroundLocation = granted;
                        break;
                }
            }
            setDeviceIMEI();
            if (fineLocation || backgroundLocation)
                RunGPSBase.getInstance().getGPS().Connect();
        }
    }

    /**
     * Returns null when no id has been stored yet under "gpsCoreID".
     */
    private String getDeviceIMEIFromSP() {
        SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
        return mPrefs.getString("gpsCoreID", null);
    }

    private void setDeviceIMEIInSP(String deviceIMEI) {
        SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("gpsCoreID", deviceIMEI);
        // commit writes synchronously, so the id is on disk before the method returns.
        ed.commit();
    }

    /**
     * Order of precedence: a stored id, then any id already in ThisApplication.androidDeviceID,
     * then a random one. The chosen id is stored, so later launches reuse it.
     */
    private void setDeviceIMEI() {
        String imei = getDeviceIMEIFromSP();
        if(imei != null) {
            ThisApplication.androidDeviceID = imei;
            return;
        }
        if (ThisApplication.androidDeviceID == null)
            ThisApplication.androidDeviceID = this.getRandomDeviceID();
        setDeviceIMEIInSP(ThisApplication.androidDeviceID);
    }

    /**
     * The casts apply before the addition, so each append gets an int and writes decimal numbers.
     * Letter steps give 65 to 89 and digit steps give 48 to 56, 24 digits in all. Example: draws
     * of 3 and 5 append "6853".
     */
    private String getRandomDeviceID() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < 6; i++)
        {
            sb.append((char) (int) (Math.random() * 25) + 'A');
            sb.append((char) (int) (Math.random() * 9) + '0');
        }
        return sb.toString();
    }

    /**
     * Unregisters the music receiver first, then stops TrainerUVService. A failure to stop is only
     * logged.
     */
    void shutdownService() {
        unregisterReceiver(mReceiver);
        try {
            Intent intent = new Intent(this, TrainerUVService.class);
            intent.setAction("com.example.android.apis.BACKGROUND");
            stopService(intent);
        }
        catch (Exception ex) {
            Log.e(ThisApplication.appName, "service termination", ex);
        }
    }

    /**
     * A dialog that cannot be dismissed by tapping outside. Its texts come from Trans ids. The
     * positive button opens the system location settings and the negative button just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Trans.t(790))
                .setCancelable(false)
                .setPositiveButton(Trans.t(437), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(Trans.t(438), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onDestroy() {
        // training stop watch is not running: shut down normally
        if(RunGPSBase.getInstance().getTrainingProfile() == null
                || !RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning())
        {
            // The normal path, with no profile or a stopped stop watch, tears down both the
            // receiver and the service.
            super.onDestroy();
            shutdownService();
            return;
        }

        // ...otherwise call the crash handler here
        if(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler) {
            CustomExceptionHandler customExceptionHandler = (CustomExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
            customExceptionHandler.uncaughtException(Thread.currentThread(), null, "onDestroy() called while training is running");
        }

        // The receiver still has to be released on this path, because shutdownService is not
        // called.
        unregisterReceiver(mReceiver);
        super.onDestroy();
        // the service is kept running here
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the three request codes 99, 101 and 102 are routed. Any other result is ignored,
        // and super is not called.
        if (requestCode == TTS_DATA_CHECK_CODE) {
            NativeSpeechEngine.setTTSDataInstalled(true);
            // Obtains the engine instance once TTS data is marked installed.
            NativeSpeechEngine.getInstance();
        } else if (requestCode == 101) {
            googleFitUploader.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == 102) {
            FacebookPictureSelector.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The only content view. It draws the whole UI through UVGui, turns touches and keys into
     * UVGui calls, and redraws after each handled event.
     */
    public class MyView extends View {

        private ScaleGestureDetector mScaleDetector;
        /**
         * Starting both sizes at -1 forces a layout on the first draw whatever the real size is.
         */
        private int oldWidth = -1;
        private int oldHeight = -1;
        /**
         * Together with componentsAreCreated, decides when the controller components are built.
         */
        private boolean isFirstPaint = true;
        /**
         * Set by setSystemBarInsets, and subtracted from the drawable height in onDraw.
         */
        private int systemStatusBarHeight = 0; // Initial status bar height (updates dynamically)
        private int systemNavigationBarHeight = 0; // Initial navigation bar height (updates dynamically)

        public MyView(Context context) {
            super(context);
            setFocusable(true);
            this.setFocusableInTouchMode(true);

            final Context ctx = context;
            initScaleGestureDetector(ctx);

            // Sensor managers and dialog helpers get the context here, when the view is built in
            // onCreate, before any drawing uses them.
            BluetoothLEHeartRateManager.setContext(ctx);
            BLESensorManager.setContext(ctx);
            ANT2SensorManager.setContext(ctx);
            RunGPSController.getInstance().setParentView(this);

            this.setDrawingCacheEnabled(false);

            MessageBox.setContext(ctx);
            HourGlass.setContext(ctx);
            SoundEngine.setContext(ctx);
            AndroidInputDialog.setContext(ctx);
            UVToast.setContext(ctx);
            BuyProVersionDialog.setContext(ctx);
            // Reads the vibrator through the outer activity and stores it for MyVibrator.
            Vibrator vib = (Vibrator)TrainerUV.this.getSystemService(TrainerUV.VIBRATOR_SERVICE);
            MyVibrator.setVibrator(vib);
        }

        // Method to dynamically update the status bar and navigation bar heights
        public void setSystemBarInsets(int statusBarHeight, int navigationBarHeight) {
            this.systemStatusBarHeight = statusBarHeight;
            this.systemNavigationBarHeight = navigationBarHeight;

            // After updating, request the view to redraw itself
            this.invalidate();
        }

        @Override
        protected synchronized void onDraw(Canvas canvas) {

            int nWidth = this.getWidth();
            int nHeight = this.getHeight() - systemNavigationBarHeight - systemStatusBarHeight;

            gui.SetGraphics(canvas);

            if(oldWidth != nWidth || oldHeight != nHeight)
            {
                // Adjust for system bars dynamically
                oldWidth = nWidth;
                oldHeight = nHeight;

                // Set the new dimension for the GUI
                UVGui.SetDimension(systemStatusBarHeight, systemNavigationBarHeight, nWidth, nHeight);
                UVGui.GuessScale(nWidth, nHeight);
                gui.Layout();
            }

            // Until RunGPSBase is initialised, only the layout above runs and nothing is painted.
            if(!RunGPSBase.getInstance().isInited()) return;

            // Components are created on the first initialised paint, and again whenever the
            // controller reports them missing. The GPS provider check repeats each time.
            if(isFirstPaint || !RunGPSController.getInstance().componentsAreCreated())
            {
                RunGPSController.getInstance().CreateComponents();
                gui.Layout();
                isFirstPaint = false;

                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
                // Shows the location settings dialog when the GPS provider is off.
                if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    buildAlertMessageNoGps();
                }
            }

            gui.Paint(canvas);
        }

        /**
         * The volume keys show the music volume UI without changing it, because onKeyDown already
         * adjusted it. Every other key goes to UVGui with a '\0' character. Returning true
         * consumes every key.
         */
        public boolean onKeyUp(final int code, final KeyEvent msg) {
            switch (code) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    gui.OnKeyUp('\0', code, true);
                    invalidate();
                    return true;
            }
        }

        /**
         * The volume keys raise or lower the music stream. Other keys go to UVGui and trigger a
         * redraw, and every key is reported as handled.
         */
        public boolean onKeyDown(final int code, final KeyEvent msg) {
            AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (code) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    gui.OnKeyDown('\0', code, true);
                    invalidate();
                    return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            // The scale detector sees every event first. While a pinch is in progress, pointer
            // events do not reach UVGui, so a zoom does not also act as a tap or drag.
            mScaleDetector.onTouchEvent(ev);
            if(mScaleDetector.isInProgress())
            {
                invalidate();
                return true;
            }

            final float x = ev.getX();
            final float y = ev.getY();

            // getAction keeps pointer index bits, so secondary pointer down and up, and cancel,
            // match no case. They are not forwarded but are still reported as handled.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    gui.OnMouseDown(((int) x), (int) y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    gui.OnMouseUp(((int) x), (int) y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    gui.OnMouseMove(((int) x), (int) y);
                    invalidate();
                    break;
            }
            return true;
        }

        /**
         * Builds the pinch detector that onTouchEvent feeds.
         */
        public void initScaleGestureDetector(final Context ctx) {
            mScaleDetector = new ScaleGestureDetector(ctx,
                    new ScaleGestureDetector.OnScaleGestureListener() {

                        public boolean onScale(ScaleGestureDetector detector) {
                            Log.d(ThisApplication.appName, "zoom ongoing, scale: " + detector.getScaleFactor());
                            gui.OnScale(detector.getScaleFactor());
                            // Returning false keeps the detector accumulating, so each factor
                            // passed to OnScale is measured from the span at the start of the
                            // gesture.
                            return false;
                        }

                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            // Returning true lets the detector begin tracking every pinch.
                            return true;
                        }

                        public void onScaleEnd(ScaleGestureDetector detector) {
                        }
                    });
        }
    }
}

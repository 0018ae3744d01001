/*
 * Long-running service that sets up the whole app once when created and keeps the CPU awake while
 * it runs. init loads version info and resources, starts the core RunGPSBase singleton, installs a
 * crash handler, wires up GPS, sensors and the talking engine, optionally connects the GPS and
 * heart rate monitor, restores the last stored position and preloads map images. Start intents
 * with the foreground action promote it with an ongoing notification; the background action
 * demotes it and clears isRunning. The static isRunning flag guards init, and onDestroy clears it
 * and releases the wake lock.
 */
package de.alsanor.rungps_uv_pro_full;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.application.exceptions.CustomExceptionHandler;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.rungps.wear_core.rungps.RunGPSController;
import de.alsanor.rungps.wear_core.ui.RunGPSNotification;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {

	/**
	 * handleCommand compares the start intent's action with these two strings; any other action
	 * does nothing.
	 */
	static final String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
    static final String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";

    /**
     * Static, so the flag is shared by every instance of the service; init sets it only as its
     * last step.
     */
    private static boolean isRunning = false;
    
    PendingIntent contentIntent;

	Notification notification;
	PowerManager.WakeLock cpuWakeLock;
	
	
	/**
	 * Older start path; both entry points route into handleCommand.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * A sticky restart delivers a null intent, which is ignored here.
	 */
	void handleCommand(Intent intent) {
		if (intent != null) {
			if (ACTION_FOREGROUND.equals(intent.getAction())) {

				notification = RunGPSNotification.getInstance().
						createNotification(this);
				
				// The notification id must be nonzero for startForeground; the same id is used
				// every time.
				startForeground(496, notification);

			} else if (ACTION_BACKGROUND.equals(intent.getAction())) {
				// Clearing the flag means a later init call will run the full setup again even
				// though the service is still alive.
				isRunning = false;
				stopForeground(true); // TRUE: hide notification
			}
		}

	}
	
	/**
	 * Synchronized with the early return so concurrent or repeated calls set things up once; an
	 * exception midway leaves isRunning false so the next call retries.
	 */
	public synchronized void init()
	{
		if(isRunning) return;

		ConfigurationRootPath.setContext(this);  
		PackageManager pam = getPackageManager();
		try
		{
			// The class's package name is used as the app package; if it is not found, version and
			// build keep their previous values.
			PackageInfo pi = pam.getPackageInfo(this.getClass().getPackage().getName(), 0);
			RunGPSBase.version = pi.versionName + " ";
			RunGPSBase.build =  pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		ThisApplication.shutdownRequested = false;
		Trans.setResources(getResources());
    	VoiceTrans.setResources(getResources());
    	UVResourceManager.setResources(getResources());
		
		RunGPSBase srb = RunGPSBase.getInstance();
		srb.init((LocationManager) getSystemService(LOCATION_SERVICE), (SensorManager) getSystemService(SENSOR_SERVICE), this);
		
        // The handler is installed only if one is not already in place, so a repeated init does
        // not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
        {
        	// setup the exception handler
          Thread.setDefaultUncaughtExceptionHandler(
          		new CustomExceptionHandler(srb.getConfigurationRootPath(), 
          				ThisApplication.errorsUrl + "services/logError.jsp", 
          				this)); 
        } 		
        
		// Called for its side effect of creating the controller singleton.
		RunGPSController.getInstance();
		// The base object is registered as GPS listener before the optional Connect below, so it
		// receives fixes from the start.
		srb.getGPS().AddListener(srb);

		LocationManager systemService = (LocationManager)
	    				getSystemService(LOCATION_SERVICE);
		
		CompassAndPedometer.setSensorManager((SensorManager)
			getSystemService(SENSOR_SERVICE));
		
		// initialize the talking engine singleton
		TalkingInformationEngine.getInstance();
		
        PowerManager pm = (PowerManager) 
        		this.getSystemService(POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off so tracking continues;
        // onDestroy releases it.
        cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
        		"Run.GPS.WakeLock0");
    	cpuWakeLock.acquire();
		
    	if(srb.getConfiguration().getAutoConnectGPS())
            srb.getGPS().Connect();
    	
    	if(srb.getConfiguration().getAutoConnectHRM()) {
        	final HeartRateProvider hrp = RunGPSBase.getInstance()
    				.GetHeartRateProvider();
    		// Bluetooth is started right away, while the connect waits 3000 ms on the timer
    		// thread.
    		if(hrp.isBluetooth2HRM() || hrp.isBLEHRM()) {
    			hrp.startBluetooth(false);
    		}

        	// connect the heart rate provider after a delay
        	Timer t = new Timer();
        	t.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				// The timer's background thread has no Looper of its own, so one is prepared
    				// before Connect runs there.
    				Looper.prepare();
    				hrp.Connect();
    			}
        		}, 3000);
    	}
		
    	// recover last known position
        UserProfile up = srb.getUserProfile();
        Position currentPos = new Position();

        currentPos.latitude = up.GetExtendedParameterAsDouble("latitude", 0);
        currentPos.longitude = up.GetExtendedParameterAsDouble("longitude", 0);
        currentPos.altitude = up.GetExtendedParameterAsDouble("altitude", 0);
       
        // A stored 0/0 pair counts as no saved position; latitude 48.1 with longitude 0 is still
        // restored.
        if (currentPos.latitude != 0 || currentPos.longitude != 0) {
        	srb.getGPS().SetPosition(currentPos);
        	
        	GPSInfo gpsInfo = new GPSInfo();
			// Marked as not new but good, so the training profile gets a usable starting point
			// that is not a fresh fix.
			gpsInfo.isNewPosition = false;
			gpsInfo.isGood = true;
			gpsInfo.latitude = currentPos.latitude;
			gpsInfo.longitude = currentPos.longitude;
			gpsInfo.altitude = currentPos.altitude;
			srb.getTrainingProfile().Update(gpsInfo);
			
        }
        	
		// predownload map images
		srb.getMapImages().Load();

		isRunning = true;
	}

	@Override
	public void onCreate() {
		init();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service is only started.
		return null;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTaskRemoved (Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
    public void onDestroy() {
		isRunning = false;
		// Removes the notification in case the service was still in the foreground.
		stopForeground(true);		
        cpuWakeLock.release();
		}	
}

/*
 * Runs as a long-lived Android service that sets up the app's shared singletons and keeps the CPU
 * awake while tracking. onCreate calls init, which the static isRunning flag limits to one pass
 * until it is cleared: it loads version info, resources, sensors, GPS, language and skins, takes a
 * partial wake lock, may connect GPS and heart-rate devices, restores a saved position and creates
 * the wear connector. Start intents then move the service into the foreground, with phone and
 * wearable notifications, or back to the background. onDestroy leaves the foreground, dismisses
 * the wearable notification and releases the wake lock taken in init.
 */
package de.alsanor.rungps_uv_pro_full;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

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
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.notification.RunGPSNotification;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable.WearableNotification;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector.WearAppConnector;

import java.util.Timer;
import java.util.TimerTask;

public class TrainerUVService  extends Service {

	static final String TAG = "TrainerUVService";

	/**
	 * Static, so it outlives a single service instance; init sets it only at its very end, and the
	 * background action and onDestroy clear it.
	 */
	private static boolean isRunning = false;
	
	/**
	 * Created in init; handleCommand checks it for null because a start command may arrive before
	 * it exists.
	 */
	WearAppConnector wearAppConnector;
	
	static final String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
    static final String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";
  
	PowerManager.WakeLock cpuWakeLock;
    Notification notification;

	/**
	 * Older start callback; it routes to the same handler as onStartCommand, so both paths behave
	 * alike.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY asks the system to recreate the service after it is killed; the new start
		// may carry a null intent, which handleCommand ignores.
		return START_STICKY;
	}
	
    void handleCommand(Intent intent) {
        // Null intents and BlackBerry builds skip all foreground and background switching; actions
        // other than the two constants are also ignored.
        if (intent != null && !ThisApplication.isBlackBerryPlatform) {
        	
            if (ACTION_FOREGROUND.equals(intent.getAction())) {
            	notification = RunGPSNotification.getInstance().createNotification(this);
                try {
                	// 496 is the notification id shown while in the foreground; a failure is only
                	// logged, and the wearable notification and wear connector are still started.
                	startForeground(496, notification);
                } catch (Exception e) {
                	Log.e(TAG, "startForeground() failed", e);
                }
				WearableNotification.getInstance().createNotification(this);
            	if(wearAppConnector != null) wearAppConnector.onStart();
            } else if (ACTION_BACKGROUND.equals(intent.getAction())) {
            	// Clearing the flag lets a later init call run the whole setup again.
            	isRunning = false;
                stopForeground(true);
				WearableNotification.getInstance().dismissNotification();
            	if(wearAppConnector != null) wearAppConnector.onStop();
            }
        	
            
		}
	}

	public synchronized void init() {
		
		// Repeated calls return here, so resources, listeners and the wake lock are not set up
		// twice while the flag is set.
		if(isRunning) return;
		
		ConfigurationRootPath.setContext(this);
		
		PackageManager manager = this.getPackageManager();
	    PackageInfo info;
	    try {
	        info = manager.getPackageInfo(
                getClass().getPackage().getName(), 0);
            RunGPSBase.version = info.versionName + " ";
            RunGPSBase.build = info.versionCode;            
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		
		ThisApplication.shutdownRequested = false;

		Trans.setResources(getResources());
		VoiceTrans.setResources(getResources());
		UVResourceManager.setResources(getResources());
		LocationManager locationManager = null;
		SensorManager sensorManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		CompassAndPedometer.setSensorManager(sensorManager);
		
		RunGPSBase c = RunGPSBase.getInstance();		
		c.init(locationManager, sensorManager, this);

		// The instanceof check keeps the handler from being wrapped or replaced again when init
		// runs more than once.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(c.getConfigurationRootPath(),
					ThisApplication.errorLogUrl + "services/logError.jsp", this));

		RunGPSController controller = RunGPSController.getInstance();
		controller.loadSkins();
		controller.LoadLanguage(false);
		
		// The GPS listener is registered before InitUpdate and before any auto-connect below, so
		// the first fixes reach the base object.
		c.getGPS().AddListener(c);
		
		controller.InitUpdate();

		// Create TalkigEngine
		TalkingInformationEngine.getInstance();

		// prepare backlight
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		controller.initBacklightController(pm);
		
		// keep a lock on the cpu
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Run.GPS:WakeLock0");
		// Held until onDestroy releases it, so tracking keeps running with the screen off.
		cpuWakeLock.acquire();
																	
		if (c.getConfiguration().getAutoConnectGPS()) 
			c.getGPS().Connect();
		
		if (c.getConfiguration().getAutoConnectHRM()) {
			
			final HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
			
			if(hrp.isBluetooth2HRM() || hrp.isBLEHRM()) {
				hrp.startBluetooth(false);
			}
			
   		    final Timer t = new Timer();
	        // Connecting is delayed 3000 ms, after Bluetooth is started just above.
	        t.schedule(new TimerTask() {
  		         public void run() {
	            	// Timer threads have no Looper; preparing one lets code in Connect that needs
	            	// a message queue run on this thread.
	            	Looper.prepare();
    	        	hrp.Connect();
    	        	// Cancelling the Timer after its single run ends its background thread.
    	        	t.cancel();
           	  }
  		    }, 3000 /* delay */);        				

		}
			
		UserProfile up = c.getUserProfile();
		Position pos = new Position();
		pos.latitude = up.GetExtendedParameterAsDouble("latitude", 0.0);
    	pos.longitude = up.GetExtendedParameterAsDouble("longitude", 0.0);
    	pos.altitude = up.GetExtendedParameterAsDouble("altitude", 0.0);
    	// A saved latitude and longitude of both 0.0 count as no stored position; if either is
    	// non-zero, e.g. 48.1 and 0.0, the position is pushed to the GPS and the training profile
    	// as a good but not new fix.
    	if((pos.latitude != 0.0) || (pos.longitude != 0.0)) {
    		c.getGPS().SetPosition(pos);
    		GPSInfo gpsInfo = new GPSInfo();
    		gpsInfo.isNewPosition = false;
    		gpsInfo.isGood = true;
	    	gpsInfo.latitude = pos.latitude;
	    	gpsInfo.longitude = pos.longitude;
	    	gpsInfo.altitude = pos.altitude;
	    	c.getTrainingProfile().Update(gpsInfo);
    	}
		
		// Pre-load map images
		c.getMapImages().Load();
		
		// init wear once, to make sure it is in place		
		wearAppConnector = new WearAppConnector(this);
		RunGPSController.getInstance().setWearAppConnector(wearAppConnector);
		
		TrackingModePhone.getInstance().init();
		
		isRunning = true;
	}

	public void onCreate() {
		init();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
		
	@Override
	public void onDestroy() {
		isRunning = false;
	    stopForeground(true);
		WearableNotification.getInstance().dismissNotification();
		
		cpuWakeLock.release();
		super.onDestroy();		
	}

	
	/**
	 * Returning null means clients cannot bind; the service is used only through start intents.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

}

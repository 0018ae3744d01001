/*
 * Connects Android's location and sensor services to the program's GPS interface. The static
 * managers and context come from setLocationManager and must be set before Connect. Connect
 * registers for GPS fixes, starts the compass and pedometer, registers the pressure, temperature
 * and humidity sensors, and starts a background thread. Each fix goes through updatePosition,
 * which builds a fresh GPSInfo, rates its quality, runs it through the value calculator, stores it
 * and notifies the single listener. Between fixes, the thread calls updatePosition(null) so that
 * stale data is marked. Disconnect removes these registrations and stops the thread.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfoUpdateListener;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator.GPSInfoValueCalculator;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.SatDescriptor;
import de.alsanor.framework.rungps.frameworks.temperature.TemperatureProvider;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class AndroidGPSImplementation
		implements GPS, Runnable, GpsStatus.Listener {
	public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;

	/**
	 * Static, so these are shared by every instance; Connect calls locationManager without a null
	 * check, so it must be set first.
	 */
	static LocationManager locationManager;
	static SensorManager sensorManager;
	static Context context;
	static Activity activity;
	/**
	 * Holds the raw coordinates of the last fix, including barometric altitude but excluding the
	 * manual correction, which goes only into GPSInfo.
	 */
	Position currentPosition = new Position();
	/**
	 * updatePosition replaces this reference with a new object rather than changing fields of the
	 * old one.
	 */
	GPSInfo gpsInfo = new GPSInfo();
	boolean isConnected = false;
	boolean isConnecting = false;
	String provName;
	GPSInfoValueCalculator infoValueCalculator = new GPSInfoValueCalculator();

	/**
	 * Sends pressure, temperature and humidity readings to the shared providers; each branch
	 * returns early below the API level that introduced its sensor type.
	 */
	@TargetApi(9)
	final SensorEventListener sensorListener = new SensorEventListener() {

		@TargetApi(9)
		private void readBarometricAltitude(float pressure) {
			// Converts pressure in hPa to metres relative to standard sea-level pressure, then
			// truncates to int; a reading equal to the standard pressure gives 0.
			AirPressureProvider.GetInstance().SetCurrentBarometricAltitude
					((int) SensorManager.getAltitude
							(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure));
		}

		@TargetApi(14)
		private void readTemperature(float temperature) {
			TemperatureProvider.GetInstance().SetCurrentTemperature(temperature);
		}

		@TargetApi(20)
		private void readHumidity(float humidity) {
			TemperatureProvider.GetInstance().SetRelativeHumidity(humidity);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			int type = event.sensor.getType();
			if (type == Sensor.TYPE_PRESSURE)
			{
				if (Build.VERSION.SDK_INT < 9) return;
				readBarometricAltitude(event.values[0]);
			} else if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
				if (Build.VERSION.SDK_INT < 14) return;
				readTemperature(event.values[0]);
			} else if (type == Sensor.TYPE_RELATIVE_HUMIDITY) {
				if (Build.VERSION.SDK_INT < 20) return;
				readHumidity(event.values[0]);
			}
		}
	};

	volatile Thread updateThread;
	volatile boolean shutdownUpdateThread = false;
	GPSInfoUpdateListener listener;
	/**
	 * These defaults are handed to the calculator on every update until SetConnectionParams
	 * replaces them.
	 */
	int speedSmoothingBufferSize = 45;
	int altitudeSmoothingBufferSize = 30;
	int manualAltitudeCorrection = 0;
	boolean useSpeedValueFromGPS = false;
	boolean useSpeedValueFromExternalSensor = false;
	boolean useDistanceValueFromExternalSensor = false;
	boolean useDistanceValueFromSwimLaneDetector = false;
	private boolean useHeadingValueFromGPS = false;
	boolean useMagneticCompassHeading = true;
	boolean useBarometricAltitude = false;
	/**
	 * Set only by GetSatellitesInView, so fixes report 0 satellites until that method has run, and
	 * the last count after that.
	 */
	int numberOfSatellites = 0;
	boolean permissionsHaveBeenRequested = false;
	public AndroidGPSImplementation() {
	}

	public static void setLocationManager(LocationManager aLocationManager,
			SensorManager aSensorManager, Context context_) {
		locationManager = aLocationManager;
		sensorManager = aSensorManager;
		context = context_;
	}

	public static void setActivity(Activity activity_) { activity = activity_; }

	public void AddListener(GPSInfoUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Each failure path clears isConnecting and returns false before any thread is started; the
	 * state becomes connected only after every registration step has run.
	 */
	public synchronized boolean Connect() {
		Log.d(ThisApplication.appName, "Connecting GPS");
		// Tearing down the old connection first keeps listeners and the update thread from being
		// registered twice.
		if (IsConnected()) Disconnect();
		isConnecting = true;
		// The permission check runs only when a context has been set; without one, the
		// SecurityException handler below covers the denial.
		if(context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
		{
			isConnecting = false;
			return false;
		}
		LocationProvider locationProvider = locationManager.getProvider
				(LocationManager.GPS_PROVIDER);
		if (locationProvider == null) {
			isConnecting = false;
			return false;
		}
		try {
			locationManager.addGpsStatusListener(this);
			// A minimum time of 0 and a distance of 0 request every fix the provider produces.
			locationManager.requestLocationUpdates
					(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (SecurityException s) {
			isConnecting = false;
			return false;
		}
		RunGPSBase.getInstance().getCompassAndPedometer().connect();

		// Each sensor has its own try block, so a failure on one does not stop the others from
		// registering; a sensor the device lacks is skipped.
		if (sensorManager != null) {
			try {
				Sensor barometricAltitudeSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_PRESSURE);
				if (barometricAltitudeSensor != null) {
					sensorManager.registerListener(sensorListener, barometricAltitudeSensor,
							SensorManager.SENSOR_DELAY_UI);
				}
			} catch (Exception e3) {
				Log.e(ThisApplication.appName, null, e3);
			}

			try {
				Sensor temperatureSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
				if (temperatureSensor != null) {
					sensorManager.registerListener(sensorListener, temperatureSensor,
							SensorManager.SENSOR_DELAY_UI);
				}
			} catch (Exception e3) {
				Log.e(ThisApplication.appName, null, e3);
			}

			try {
				Sensor humiditySensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
				if (humiditySensor != null) {
					sensorManager.registerListener(sensorListener, humiditySensor,
							SensorManager.SENSOR_DELAY_UI);
				}
			} catch (Exception e3) {
				Log.e(ThisApplication.appName, null, e3);
			}
		}

		// Reset before the new thread starts so that its loop condition holds; a previous thread
		// exits once updateThread points elsewhere.
		shutdownUpdateThread = false;
		updateThread = new Thread(this);
		updateThread.setName("gpsUpdate");
		updateThread.start();

		// none, unlike undefined, marks a connected receiver that has no fix yet.
		quality = GPSQuality.none;
		isConnecting = false;
		isConnected = true;
		return true;
	}

	/**
	 * Ticker time of the last real fix; the null path compares against it for the 7000-tick
	 * staleness test.
	 */
	long lastPositionUpdateTicks = 0;

	public synchronized void updatePosition(Location l) {
		GPSInfo nGPSInfo;
		if (l == null) {
			nGPSInfo = new GPSInfo(gpsInfo);

			nGPSInfo.systemTimestamp = Ticker.getTicks();

			// if the last GPSInfo was good and we lost connection then show the "too old" warning
			if ((nGPSInfo.isGood || quality != GPSQuality.none)
					&& nGPSInfo.systemTimestamp - lastPositionUpdateTicks > 7000) {
				nGPSInfo.isGood = false;
				nGPSInfo.dilution = GPSInfo.noFixDilution;
				quality = GPSQuality.none;
			}
		} else {
			double altitude = l.getAltitude();
			// The barometric value replaces the GPS altitude only while the provider holds a
			// reading.
			if (useBarometricAltitude) {
				AirPressureProvider app = AirPressureProvider.GetInstance();
				if (app.hasValue()) altitude = app.GetCurrentBarometricAltitude();
			}

			currentPosition.latitude = l.getLatitude();
			currentPosition.longitude = l.getLongitude();
			currentPosition.altitude = altitude;

			nGPSInfo = new GPSInfo();

			nGPSInfo.altitude = manualAltitudeCorrection + altitude;

			if (l.hasAccuracy()) {
				// Accuracy in metres divided by 4 gives the dilution, so 20 m gives 5; a zero
				// result is raised to 1.
				nGPSInfo.dilution = l.getAccuracy() / 4;
				if (nGPSInfo.dilution == 0) nGPSInfo.dilution = 1d;
			} else
				nGPSInfo.dilution = GPSInfo.maxGoodQualityDilution;

			nGPSInfo.heading = l.getBearing();

			nGPSInfo.latitude = l.getLatitude();
			nGPSInfo.longitude = l.getLongitude();
			// Converts m/s to km/h, so 2.5 m/s becomes 9.
			nGPSInfo.speed = 3.6 * l.getSpeed();
			nGPSInfo.systemTimestamp = Ticker.getTicks();
			nGPSInfo.gpsTimestamp = l.getTime();

			// never let the GPS timestamp go backwards
			if (gpsInfo.gpsTimestamp > nGPSInfo.gpsTimestamp)
				nGPSInfo.gpsTimestamp = gpsInfo.gpsTimestamp;

			if (nGPSInfo.IsTooOld())
				nGPSInfo.isGood = false;
			// Both thresholds are strict: a dilution exactly at a limit falls into the worse
			// class.
			if (nGPSInfo.dilution < GPSInfo.maxWeakQualityDilution) {
				nGPSInfo.isGood = true;
				if (nGPSInfo.dilution < GPSInfo.maxGoodQualityDilution)
					quality = GPSQuality.good;
				else
					quality = GPSQuality.weak;
			} else {
				nGPSInfo.isGood = false;
				quality = GPSQuality.none;
			}

			// The count is cast to byte, so it wraps above 127.
			nGPSInfo.satellites = (byte) numberOfSatellites;
			lastPositionUpdateTicks = nGPSInfo.systemTimestamp;
		}

		// Read on both paths, so null updates also get a current compass value.
		float magneticHeading = RunGPSBase.getInstance().getCompassAndPedometer().getMagneticHeading();
		infoValueCalculator.CalculateHighLevelValues(nGPSInfo, quality, magneticHeading, speedSmoothingBufferSize,
				altitudeSmoothingBufferSize, useSpeedValueFromGPS, useSpeedValueFromExternalSensor,
				useDistanceValueFromExternalSensor, useDistanceValueFromSwimLaneDetector, useHeadingValueFromGPS);

		// The compass replaces the calculated heading only at low smoothed speed and only for a
		// heading above zero, so a heading of exactly 0 is never used.
		if (useMagneticCompassHeading && nGPSInfo.douglasPeuckerSpeed < 5 && magneticHeading > 0)
			nGPSInfo.calculatedHeading = magneticHeading;

		gpsInfo = nGPSInfo;

		// Only one listener is held; AddListener replaces any earlier one.
		if (listener != null)
			listener.Update(gpsInfo);
	}

	synchronized void sendPositionToListener() {

	}

	/**
	 * The same object is used for both requestLocationUpdates and removeUpdates, which is what
	 * lets Disconnect unregister it.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location l) {
			updatePosition(l);
		}

		public void onProviderDisabled(String provName) {
		}

		public void onProviderEnabled(String provName) {
		}

		public void onStatusChanged(String provName,
				int status, Bundle extras) {
		}
	};

	/**
	 * undefined before Connect and after Disconnect; none while connected without a usable fix.
	 */
	GPSQuality quality = GPSQuality.undefined;

	/**
	 * Each unregistration step has its own try block, so one failure does not stop the others or
	 * the thread shutdown.
	 */
	public synchronized void Disconnect() {
		Log.d(ThisApplication.appName, "Disconnecting GPS");
		RunGPSBase.getInstance().getCompassAndPedometer().disconnect();

		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (SecurityException e) {}
			try {
				locationManager.removeGpsStatusListener(this);
			} catch (Exception e) {
				Log.e(ThisApplication.appName, null, e);
			}
		}

		if (sensorManager != null) {
			try {
				sensorManager.unregisterListener(sensorListener);
			} catch (Exception e3) {
				Log.e(ThisApplication.appName, null, e3);
			}
		}

		// The flag is set before the interrupt, so the thread sees it as soon as its sleep is cut
		// short.
		shutdownUpdateThread = true;
		if (updateThread != null) {
			updateThread.interrupt();
			try {
				// Waits at most 2000 ms for the thread to finish its current pass.
				updateThread.join(2000);
			} catch (InterruptedException e) {
			}
		}
		quality = GPSQuality.undefined;
		isConnected = false;
	}

	public boolean GPSInfoIsTooOld() {
		return gpsInfo.IsTooOld();
	}

	public Position GetCurrentPosition() {
		return currentPosition;
	}

	public double GetDilution() {
		return gpsInfo.dilution;
	}

	public GPSInfo GetGPSInfo() {
		return gpsInfo;
	}

	public GPSQuality GetQuality() {
		// Downgrades good or weak to none on read once the stored info is too old, so quality can
		// change between fixes without any new fix arriving.
		if (quality == GPSQuality.good || quality == GPSQuality.weak) {
			if (gpsInfo.IsTooOld())
				quality = GPSQuality.none;
		}
		return quality;
	}

	/**
	 * Each satellite's values are cast to short, truncating the fractional SNR, azimuth and
	 * elevation; a SecurityException yields the satellites collected so far, and
	 * numberOfSatellites stays unchanged.
	 */
	public synchronized Vector<SatDescriptor> GetSatellitesInView() {
		Vector<SatDescriptor> retval = new Vector<SatDescriptor>();

		try {
			GpsStatus myGpsStatus = locationManager.getGpsStatus(null);
			Iterator<GpsSatellite> it = myGpsStatus.getSatellites().iterator();

			while (it.hasNext()) {
				GpsSatellite c = it.next();
				SatDescriptor sd = new SatDescriptor();
				sd.azimuth = (short) c.getAzimuth();
				sd.elevation = (short) c.getElevation();
				sd.numero = (short) c.getPrn();
				sd.signalStrength = (short) c.getSnr();
				retval.add(sd);
			}
			numberOfSatellites = retval.size();
		} catch (SecurityException s) {}
		return retval;
	}

	public boolean IsConnected() {
		return isConnected;
	}

	public boolean IsConnecting() {
		return isConnecting;
	}

	public boolean IsManagedGPS() {
		return true;
	}

	/**
	 * Later fixes write into the fields of the object passed here.
	 */
	public void SetPosition(Position pos) {
		currentPosition = pos;
	}

	/**
	 * Only wakes the update thread; it leaves shutdownUpdateThread and all registrations
	 * unchanged.
	 */
	public void Shutdown() {
		if (updateThread != null)
			updateThread.interrupt();
	}

	public void run() {
		// The identity check ends a thread that is no longer the current updateThread, for example
		// after a reconnect.
		while (shutdownUpdateThread == false && Thread.currentThread() == updateThread) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
			// The flag is checked after sleeping and again after updating, so a Disconnect during
			// either step ends the loop on that pass.
			if (shutdownUpdateThread)
				break;

			// update GPS position even if no fix arrives
			// for freshness of values
			if (new Date().getTime() - gpsInfo.systemTimestamp > 2500) {
				updatePosition(null);
			}
			if (shutdownUpdateThread)
				break;
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void setUseDistanceValueFromSwimLaneDetector(boolean flag) {
		useDistanceValueFromSwimLaneDetector = flag;
	}

	/**
	 * The new values take effect on the next updatePosition; the swim-lane flag is left as set by
	 * its own setter.
	 */
	@Override
	public void SetConnectionParams(
			int speedSmoothingBufferSize,
			int altitudeSmoothingBufferSize,
			int manualGPSHeightCorrectionMeters,
			boolean useSpeedValueFromGPS,
			boolean useSpeedValueFromExternalSensor,
			boolean useDistanceValueFromExternalSensor,
			boolean useHeadingValueFromGPS,
			boolean useMagneticCompassHeading,
			boolean useBarometricAltitude) {
		this.speedSmoothingBufferSize = speedSmoothingBufferSize;
		this.altitudeSmoothingBufferSize = altitudeSmoothingBufferSize;
		this.useSpeedValueFromGPS = useSpeedValueFromGPS;
		this.useSpeedValueFromExternalSensor = useSpeedValueFromExternalSensor;
		this.useDistanceValueFromExternalSensor = useDistanceValueFromExternalSensor;
		this.useHeadingValueFromGPS = useHeadingValueFromGPS;
		this.useMagneticCompassHeading = useMagneticCompassHeading;
		this.manualAltitudeCorrection = manualGPSHeightCorrectionMeters;
		this.useBarometricAltitude = useBarometricAltitude;

	}
}

/*
 * Feeds accelerometer and magnetometer readings from the Android SensorManager into one listener
 * that both counts steps and derives a compass heading. setSensorManager must be called before
 * connect, otherwise connect registers nothing yet still reports connected. Accelerometer events
 * also go to the pedometer. Every event of either sensor updates its stored vector and recomputes
 * the rotation matrix, and every twelfth successful computation refreshes the heading if the
 * device is held near flat.
 */
package de.alsanor.framework.rungps.frameworks.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.cadence.GSensorPedometer;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class CompassAndPedometer {

	/**
	 * Static, so one manager is shared by all instances.
	 */
	static SensorManager sensorManager = null;
	/**
	 * Each vector keeps its sensor's latest reading, so a new reading from one sensor is combined
	 * with the last reading of the other.
	 */
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	private float mR[] = new float[16];
	private float mI[] = new float[16];
	private float mOrientation[] = new float[3];
	private int mCount;

	final GSensorPedometer pedo = new GSensorPedometer();

	/**
	 * Stays -1 until the first near-flat update; after that it is always in [0, 360).
	 */
	float magneticHeading = -1;

	final SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			float[] data;
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				data = mGData;
				pedo.detectStep(event);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				data = mMData;
				break;
			default:
				return;
			}
			for (int i = 0; i < 3; i++)
				data[i] = event.values[i];
			// Skips the event when no rotation matrix can be derived from the current pair of
			// vectors.
			if (!SensorManager.getRotationMatrix(mR, mI, mGData, mMData))
				return;
			SensorManager.getOrientation(mR, mOrientation);
			// the magnetic bearing is only updated if the device is
			// held more or less flat
			// and only once every few sensor events
			if (mCount++ > 10) {
				mCount = 0;
				int pitch = (int) GPSMath.Rad2Deg(mOrientation[1]);
				int roll = (int) GPSMath.Rad2Deg(mOrientation[2]);
				if (Math.abs(pitch) < 30 && Math.abs(roll) < 30) {
					float heading = (float) GPSMath.Rad2Deg(mOrientation[0]);
					// The azimuth from getOrientation ranges from -π to π, so negative results are
					// shifted into 0..360; for example -90 becomes 270.
					if (heading < 0)
						heading += 360;
					magneticHeading = heading;
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static void setSensorManager(SensorManager sensorManager) {
		CompassAndPedometer.sensorManager = sensorManager;
	}

	boolean isConnected = false;

	/**
	 * Connect to SensorManager
	 * 
	 * @return always true
	 */
	synchronized public boolean connect() {
		if (isConnected)
			return true;

		Log.d(ThisApplication.appName, "Connecting CompassAndPedometer");
		if (sensorManager != null) {
			try {
				Sensor aSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				Sensor mSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				sensorManager.registerListener(sensorListener, aSensor,
						SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(sensorListener, mSensor,
						SensorManager.SENSOR_DELAY_UI);
			} catch (Exception ex) {
				Log.e(ThisApplication.appName, null, ex);
			}
		}
		// Set even if no manager exists or registration threw, so later connect calls do nothing
		// until disconnect is called.
		isConnected = true;
		return true;
	}

	/** Disconnect from SensorManager */
	synchronized public void disconnect() {
		if (!isConnected)
			return;
		Log.d(ThisApplication.appName, "Disconnecting CompassAndPedometer");
		try {
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		} catch (Exception ex) {
			Log.e(ThisApplication.appName, null, ex);
		}
		isConnected = false;
	}

	/**
	 * Returns magnetic bearing
	 * 
	 * @return Azimuth in degrees or -1 if not available
	 */
	public float getMagneticHeading() {
		return magneticHeading;
	}

	/**
	 * Returns the number of steps reported by the pedometer
	 * 
	 * @return number of steps
	 */
	public int getNumberOfSteps() {
		return pedo.getNumberOfSteps();
	}

	/**
	 * Returns the cadence reported by the pedometer
	 * 
	 * @return cadence
	 */
	public double getCadence() {
		return pedo.getCadence();
	}
}

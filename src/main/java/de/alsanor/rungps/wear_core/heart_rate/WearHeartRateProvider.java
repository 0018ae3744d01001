/*
 * Reads the watch's built-in heart-rate sensor and forwards each reading to the shared heart-rate
 * provider. When only an external monitor is connected, it reads from that provider instead.
 * connect registers the listener and getHeartRate refreshes a usage timestamp. The listener
 * unregisters the sensor itself once no value has been requested for more than 300000 ms, which is
 * five minutes.
 */
package de.alsanor.rungps.wear_core.heart_rate;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;

public class WearHeartRateProvider 
{
	private SensorManager sensorManager;
	private Sensor heartRateSensor;
	boolean isConnected;
	private float heartRate;
	
	private long lastHeartRateDataUseTimestamp = 0;
	
	/**
	 * Looked up once, when the object is constructed, so RunGPSBase must already hold its provider
	 * by the time this class is instantiated.
	 */
	HeartRateProvider heartRateProvider = RunGPSBase.getInstance().GetHeartRateProvider();
	
	public void init(Context context)
	{
	    sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public boolean isConnected()
	{
		return isConnected || heartRateProvider.hrmIsConnected();
	}
	
	public void connect()
	{
		try
		{
			// init must run first; otherwise the null manager throws here and the exception is
			// only logged. On a device without the sensor this returns null, and isConnected stays
			// false.
			heartRateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
			if(heartRateSensor != null)
			{ 	
				// Starts the idle window at connect time, so the first sensor event does not
				// trigger the timeout.
				lastHeartRateDataUseTimestamp = System.currentTimeMillis();
				sensorManager.registerListener(sensorListener, heartRateSensor, SensorManager.SENSOR_DELAY_UI);
				isConnected = true;
			}
		}
		catch(Exception e) 
		{
			Log.e(ThisApplication.appName, null, e);
		}
	}
	
	public void disconnect()
	{
		if(sensorManager != null && heartRateSensor != null)
		{
			try { 
				sensorManager.unregisterListener(sensorListener); 
			} 
			catch(Exception e) 
			{
				Log.e(ThisApplication.appName, null, e);
			}
			isConnected = false;
		}
	}
	
	public int getHeartRate()
	{
		// The external monitor is used only while the built-in sensor is off. Reading the built-in
		// value counts as use and postpones the automatic disconnect.
		if(!isConnected && heartRateProvider.hrmIsConnected()) return heartRateProvider.GetCurrentHeartRate();
		lastHeartRateDataUseTimestamp = System.currentTimeMillis();
		return Math.round(heartRate);
	}

	static final long DISCONNECT_HR_AFTER_MS = 300000;
	
	final SensorEventListener sensorListener = new SensorEventListener()
	{
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	    
	    public void onSensorChanged(SensorEvent event) 
	    {
	        if(event.sensor.getType() == Sensor.TYPE_HEART_RATE) 
	        {
	        	float newHeartRate = event.values[0];
	        	// A zero reading keeps the previous value, but the provider is still updated with
	        	// that previous value.
	        	if(newHeartRate != 0) heartRate = newHeartRate;
	        	// update always HR provider, important to have just one place to get HR from
	        	RunGPSBase.getInstance().GetHeartRateProvider().SetCurrentHeartRate(Math.round(heartRate));
	        }
	        
	        // after some time turn off HRM when not needed anymore
	        if(System.currentTimeMillis() - lastHeartRateDataUseTimestamp > DISCONNECT_HR_AFTER_MS)
	        {
	            disconnect();
	        }
	    }
	};
}

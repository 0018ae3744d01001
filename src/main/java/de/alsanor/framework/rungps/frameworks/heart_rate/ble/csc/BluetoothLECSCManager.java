/*
 * Controls one cycling speed and cadence sensor for the rest of the app. connect reads the stored
 * device name and address, builds a CSCDeviceControl on a new thread and then polls once a second
 * until it is connected. The getters pass values on from that control and return 0 when there is
 * no BLE support or no control yet. The control is kept in the inherited deviceControl field and
 * is replaced each time connect runs.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.os.Looper;
import android.widget.Toast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEManager;

public class BluetoothLECSCManager extends BluetoothLEManager
{
	/**
	 * Each getter returns the control's latest value. The 0 fallback means that "no sensor" and
	 * "sensor reporting zero" look the same to callers.
	 */
	public double getCrankCadence()
	{
		if(!supportsBLE || (deviceControl == null)) return 0;
		return ((CSCDeviceControl)deviceControl).getCrankCadence();
	}

	public double getWheelSpeed()
	{
		if(!supportsBLE || (deviceControl == null)) return 0;
		return ((CSCDeviceControl)deviceControl).getWheelSpeed();
	}

	public double getDistanceRaw()
	{
		if(!supportsBLE || (deviceControl == null)) return 0;
		return ((CSCDeviceControl)deviceControl).getDistanceRaw();
	}
	
	public long getSensorDataTimestamp()
	{
		if(!supportsBLE || (deviceControl == null)) return 0;
		return ((CSCDeviceControl)deviceControl).getSensorDataTimestamp();
	}

	public int getBatteryLevel()
	{
		if(!supportsBLE || (deviceControl == null)) return 0;
		return ((CSCDeviceControl)deviceControl).getBatteryLevel();
	}

	/**
	 * Blocks the calling thread for up to about 20 seconds. It returns false at once when BLE is
	 * unsupported or the profile lacks a non-empty name and address.
	 */
	public boolean connect()
	{
		if (!supportsBLE)
		{
			Toast.makeText(context, Trans.t(819),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Tears down any previous control's receiver and service binding before a new control
		// replaces the field.
		disconnect();
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		final String deviceName = userProfile.GetExtendedParameter("bleCSCDeviceName", null);
		final String deviceAddress = userProfile.GetExtendedParameter("bleCSCDeviceAddress", null);
		if (deviceName == null || deviceAddress == null || deviceName.length() == 0 || deviceAddress.length() == 0)
			return false;
		new Thread()
		{
			@Override
			public void run()
			{
				// Gives the worker thread a Looper, which Android requires before anything created
				// on that thread makes a Handler.
				Looper.prepare();
				CSCDeviceControl control = new CSCDeviceControl();
				// Locks on the manager, the same monitor that pollConnected holds, so the polling
				// thread sees this assignment.
				synchronized (BluetoothLECSCManager.this)
				{
					deviceControl = control;
				}
				control.init(context, deviceName, deviceAddress);
			}
		}.start();
		// wait for device to be initialized and connected, max 20s
		int i = 0;
		// Checks at most 20 times with 1 s sleeps between them and stops early once the app asks
		// to shut down. An interrupt only cuts one sleep short.
		while (i++ < 20 && !ThisApplication.shutdownRequested)
		{
			if (pollConnected())
				break;
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
		// One last check after the loop, so a connection made during the final sleep still counts
		// as success.
		return pollConnected();
	}

	private synchronized boolean pollConnected()
	{
		return isConnected();
	}

	public void disconnect()
	{
		if (deviceControl == null) return;
		((CSCDeviceControl)deviceControl).destroy(context);
	}
}

/*
 * Holds the client side of one CSC sensor connection. init starts and binds BluetoothLECSCService
 * and registers a receiver for its broadcasts. When the service connects, this object starts the
 * GATT connection. When services are discovered, it turns on CSC notifications and remembers the
 * battery characteristic. Each data broadcast is parsed into cadence, speed and distance fields
 * that the getters return, with cadence and speed reset to 0 once they are older than
 * VALUES_LIFETIME_TICKS. destroy undoes init and has to be given the same context.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.DeviceControl;

import java.util.List;
import java.util.UUID;

public class CSCDeviceControl extends DeviceControl
{

	private final static String TAG = CSCDeviceControl.class.getSimpleName();

    /**
     * Compared against differences of System.currentTimeMillis, so this acts as 2000 ms.
     */
    private static long VALUES_LIFETIME_TICKS = 2000;

	private static final BluetoothLECSCActions bluetoothLEActions = new BluetoothLECSCActions();
		
	private double crankCadence;
    private long crankCadenceTimestamp;
    private double wheelSpeed;
	private long wheelSpeedTimestamp;
	private double distanceRaw = 0;
	
	/**
	 * mDeviceAddress has to be set before bindService, because onServiceConnected reads it to
	 * connect.
	 */
	public void init(Context context, String deviceName, String deviceAddress)
	{
		mDeviceName = deviceName;
		mDeviceAddress = deviceAddress;

		context.startService(new Intent(context, BluetoothLECSCService.class));
		context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		boolean bindResult = context.bindService(new Intent(context, BluetoothLECSCService.class),
				mServiceConnection,
				Context.BIND_AUTO_CREATE);

		Log.d(TAG, "Bluetooth LE CSC service created: " + bindResult);
	}

	/**
	 * Each teardown step has its own catch, so a receiver that was never registered does not stop
	 * the unbind and the stop.
	 */
	public void destroy(Context context)
	{
		try
		{
			context.unregisterReceiver(mGattUpdateReceiver);
		}
		catch (Exception ie)
		{
			Log.d(TAG, "Unable to unregister receiver");
		}
		try
		{
			context.unbindService(mServiceConnection);
		}
		catch (Exception ie)
		{
			Log.d(TAG, "Unable to unbind service");
		}
		try
		{
			context.stopService(new Intent(context, BluetoothLECSCService.class));
		}
		catch (Exception ie)
		{
			Log.d(TAG, "Unable to stop service");
		}
		mBluetoothLeService = null;
		Log.d(TAG, "Bluetooth LE service destroyed");
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			mBluetoothLeService = ((BluetoothLECSCService.LocalBinder) service).getService();
			// connect is called whatever initialize returns. A failure is only logged.
			if (!mBluetoothLeService.initialize())
			{
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			// Automatically connects to the device upon successful start-up initialization.
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			mBluetoothLeService = null;
		}
	};

	/**
	 * Filtered by makeGattUpdateIntentFilter to the four CSC action names. mConnected here is what
	 * the manager's polling ends up reading.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (bluetoothLEActions.ACTION_GATT_CONNECTED.equals(action))
			{
				mConnected = true;
			}
			else if (bluetoothLEActions.ACTION_GATT_DISCONNECTED.equals(action))
			{
				mConnected = false;
			}
			else if (bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
			{
				if (mBluetoothLeService != null)
					findCSCCharactersticAndSetNotification(mBluetoothLeService.getSupportedGattServices());
			}
			else if (bluetoothLEActions.ACTION_DATA_AVAILABLE.equals(action))
			{
				evalData(intent.getStringExtra(bluetoothLEActions.EXTRA_DATA));
			}
		}
	};

	private long sensorDataTimestamp = 0;
	
	/**
	 * Parses either "N%" into batteryLevel or "cadence|speed|distance" from the service. If a
	 * number fails to parse, the remaining updates are skipped and the earlier values stay as they
	 * were.
	 */
	private void evalData(String data)
	{
		if (data == null) return;
		Log.d(TAG, data);
		
		try
		{
			if (data.endsWith("%"))
			{
				batteryLevel = Integer.parseInt(data.substring(0, data.length() - 1));
				return;
			}
			// For example, "-1.0|15.12|1050.0" sets the speed to 15.12. The cadence keeps its last
			// value until more than 2000 ms have passed since it was last valid, and is then set
			// to 0.
			if (data.contains("|"))
			{
				String[] fields = FormatUtils.split(data, '|');				
				String sCrankCadence = fields[0];
				String sWheelSpeed = fields[1];
				String sDistanceRaw = fields[2];
				long tm = System.currentTimeMillis();
				double cc = Double.parseDouble(sCrankCadence);
				// Set on every CSC message that gets past the cadence parse, whether or not a
				// value in it is valid.
				sensorDataTimestamp = System.currentTimeMillis();
				if (cc >= 0)
				{
					crankCadence = cc;
					crankCadenceTimestamp = tm;
				}
				else
				{
					// timeout
					if(tm - crankCadenceTimestamp > VALUES_LIFETIME_TICKS) 
						crankCadence = 0;
				}
				double s = Double.parseDouble(sWheelSpeed);
				if (s >= 0)
				{
					wheelSpeed = s;
					wheelSpeedTimestamp = tm;
				}
				else
				{
					// timeout
					if(tm - wheelSpeedTimestamp > VALUES_LIFETIME_TICKS)
						wheelSpeed = 0;
				}
				// Distance is always replaced, since the service sends its running total, or -1
				// when the message had no wheel data.
				distanceRaw = Double.parseDouble(sDistanceRaw);
			}
		}
		catch (NumberFormatException e)
		{
		}
	}

	/**
	 * Called on each services-discovered broadcast. It needs mBluetoothLeService to be non-null,
	 * which the receiver checks before calling.
	 */
	private void findCSCCharactersticAndSetNotification(List<BluetoothGattService> gattServices)
	{
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices)
		{
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

			// cycling speed and cadence service
			if (UUID.fromString("00001816-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
			{
				// Set as soon as the CSC service appears, even if it has no matching
				// characteristic.
				mRequiredServicesDiscovered = true;
				// look for the CSC characteristic
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
				{
					if (BluetoothLECSCService.UUID_CSC_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
					{
						Log.d(TAG, "found csc characteristic");
						mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
					}
				}
			}

			// battery service
			if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
			{
				// look for the battery level characteristic
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
				{
					if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(gattCharacteristic.getUuid()))
					{
						Log.d(TAG, "found battery characteristic");
						// Only stored here. It is read later, on demand, by getBatteryLevel.
						batteryCharacteristic = gattCharacteristic;
					}
				}
			}

		}
	}

	private static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(bluetoothLEActions.ACTION_GATT_CONNECTED);
		intentFilter.addAction(bluetoothLEActions.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(bluetoothLEActions.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	public double getCrankCadence()
	{
		return crankCadence;
	}

	public double getWheelSpeed()
	{
		return wheelSpeed;
	}
	
	public double getDistanceRaw()
	{
		return distanceRaw;
	}

	/**
	 * Returns the last known level straight away. Reads are started at most once every 60 s of
	 * ticks and only while cadence is above 0. The result arrives later through evalData's "%"
	 * branch, so a fresh read shows up on a later call.
	 */
	public int getBatteryLevel()
	{
		if (mConnected && (mBluetoothLeService != null) && (batteryCharacteristic != null))
		{
			if (crankCadence > 0 && Ticker.getTicks() - lastCheckForBatteryLevel > 60 * 1000) // 1 min
			{
				mBluetoothLeService.readCharacteristic(batteryCharacteristic); // initiate this to await the result delivered
				// by the event system
				// batteryLevel will be set accordingly asynchronously
				mBluetoothLeService.setCharacteristicNotification(batteryCharacteristic, true);
				lastCheckForBatteryLevel = Ticker.getTicks();
			}
		}
		return batteryLevel;
	}
	
	public long getSensorDataTimestamp()
	{
		return sensorDataTimestamp;
	}
	

}

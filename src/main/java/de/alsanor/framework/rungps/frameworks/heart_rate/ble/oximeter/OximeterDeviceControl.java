/*
 * Runs one oximeter session through a bound BluetoothLEOximeterService. init() starts and binds
 * the service and registers a receiver for its broadcasts; destroy() undoes each of these steps.
 * Once the bind completes, the service connection initializes the service and connects to the
 * saved address. Broadcasts then update mConnected, start the characteristic search after service
 * discovery, and pass text payloads to evalData. evalData stores SpO2, heart rate, timestamp or
 * battery level for the polling getters, and getBatteryLevel() also requests a fresh battery read
 * at most once a minute.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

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

public class OximeterDeviceControl extends DeviceControl
{
    private final static String TAG = OximeterDeviceControl.class.getSimpleName();
    /**
     * The filter and the dispatch in onReceive both read their action names from this one
     * instance, so they always agree.
     */
    private final static BluetoothLEOximeterActions bluetoothLEActions =
            new BluetoothLEOximeterActions();

    public OximeterDeviceControl() { }

    /**
     * Name and address are stored before binding because onServiceConnected reads mDeviceAddress
     * when the bind completes. The service is both started and bound, so unbinding alone does not
     * stop it, which is why destroy() also calls stopService.
     */
    public void init(Context context, String mDeviceName, String mDeviceAddress)
    {
        this.mDeviceName = mDeviceName;
        this.mDeviceAddress = mDeviceAddress;

        context.startService(new Intent(context, BluetoothLEOximeterService.class));
        context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        boolean ok = context.bindService(new Intent(context, BluetoothLEOximeterService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Bluetooth LE Oximeter service created: " + ok);
    }

    /**
     * Each teardown step has its own try/catch. A failure, such as unregistering a receiver that
     * was never registered, is only logged, and the remaining steps still run.
     */
    public void destroy(Context context)
    {
        try { context.unregisterReceiver(mGattUpdateReceiver); }
        catch (Exception e) { Log.d(TAG, "Unable to unregister receiver"); }

        try { context.unbindService(mServiceConnection); }
        catch (Exception e) { Log.d(TAG, "Unable to unbind service"); }

        try {
            boolean ok = context.stopService(new Intent(context, BluetoothLEOximeterService.class));
            Log.d(TAG, "Stopped service: " + ok);
        }
        catch (Exception e) { Log.d(TAG, "Unable to stop service"); }

        // Cleared so that the null check in getBatteryLevel() skips battery reads after teardown.
        mBluetoothLeService = null;
        Log.d(TAG, "Bluetooth LE service destroyed");
    }

    // ================ Service

    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The cast assumes the binder came from BluetoothLEOximeterService's LocalBinder.
            mBluetoothLeService = ((BluetoothLEOximeterService.LocalBinder) service).getService();
            // A failed initialize() is only logged; connect() is still attempted with the saved
            // address.
            if (!mBluetoothLeService.initialize())
            {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Clearing the service on an unexpected disconnect makes getBatteryLevel() skip reads
            // until a new binding arrives.
            mBluetoothLeService = null;
        }
    };

    // ================ Data Transmission + Events

    private void evalData(String data)
    {
        // Payloads come in two text forms. A value ending in '%' is a battery level, e.g. "85%"
        // gives 85. Otherwise the text must contain '|' and splits into SpO2 then heart rate, e.g.
        // "97|72" gives spO2 97 and heartRate 72.
        if (data == null) return;
        Log.d(TAG, data);
        if (data.endsWith("%"))
            try {
                // Unparsable battery text leaves the previous level unchanged.
                batteryLevel = Integer.parseInt(data.substring(0, data.length() - 1));
            } catch (NumberFormatException e) {
                return;
            }
        else
        {
            if (!data.contains("|")) return;
            String[] arr = FormatUtils.split(data, '|');
            String sSpO2 = arr[0];
            String sHR = arr[1];
            try {
                // If either number fails to parse, the timestamp is not updated. For "97|x", spO2
                // already holds 97 when heartRate fails to parse.
                spO2 = Integer.parseInt(sSpO2);
                heartRate = Integer.parseInt(sHR);
				sensorDataTimestamp = System.currentTimeMillis();
			}
            catch (NumberFormatException e) { }
        }
    }

    /**
     * Handles only the four actions in makeGattUpdateIntentFilter; any other action falls through
     * every branch.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (bluetoothLEActions.ACTION_GATT_CONNECTED.equals(action))
            {
                // The connected flag follows only these two broadcasts; service discovery and data
                // broadcasts do not change it.
                mConnected = true;
            }
            else if (bluetoothLEActions.ACTION_GATT_DISCONNECTED.equals(action))
            {
                mConnected = false;
            }
            else if (bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
            {
                findOximeterCharactersticAndSetNotification(mBluetoothLeService.getSupportedGattServices());
            }
            else if (bluetoothLEActions.ACTION_DATA_AVAILABLE.equals(action))
            {
                // The payload is read as a string extra under the oximeter EXTRA_DATA key.
                evalData(intent.getStringExtra(bluetoothLEActions.EXTRA_DATA));
            }
        }
    };
    /**
     * Stays 0 until the first SpO2 and heart-rate pair parses completely.
     */
    private long sensorDataTimestamp = 0;

    /**
     * Scans every discovered service. In the service the log calls oximeter, it enables
     * notifications on the matching characteristic. In the battery service it only stores the
     * characteristic, whose reads are requested later by getBatteryLevel().
     */
    private void findOximeterCharactersticAndSetNotification(List<BluetoothGattService> gattServices)
    {
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices)
        {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            if (UUID.fromString("49535343-FE7D-4AE5-8Fa9-9FAFD205E455").equals(gattService.getUuid()))
            {
                // Set as soon as the service is present, even if the characteristic inside it is
                // not found.
                mRequiredServicesDiscovered = true;
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    UUID uuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
                    if (uuid.equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(TAG, "found oximeter characteristic");
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                    }
                }
            }

            if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    UUID uuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
                    if (uuid.equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(TAG, "found battery characteristic");
                        batteryCharacteristic = gattCharacteristic;
                    }
                }
        }
    }

    /**
     * Registers the same four actions that onReceive handles; an action added there must also be
     * added here, or it is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_CONNECTED);
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(bluetoothLEActions.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    // ================ Operations

    private int spO2 = 0;

    private int heartRate = 0;

    public int getSpO2 ()
    {
        return spO2;
    }

    public int getHeartRate ()
    {
        return heartRate;
    }

	/**
	 * Returns the stored level at once. A read is requested only when connected, bound and a
	 * battery characteristic is known, and then at most once per 60 s of Ticker time. For example,
	 * if the last check was at 10000, a call at 70000 does not read but one at 70001 does. The
	 * read is not awaited, so this call returns the previously stored level.
	 */
	public int getBatteryLevel ()
	{
		if(mConnected && mBluetoothLeService != null && batteryCharacteristic != null)
		{
			if(Ticker.getTicks() - lastCheckForBatteryLevel > 60000L)
			{
				mBluetoothLeService.readCharacteristic(batteryCharacteristic);
				mBluetoothLeService.setCharacteristicNotification(batteryCharacteristic, true);
				lastCheckForBatteryLevel = Ticker.getTicks();
			}
		}
		return batteryLevel;
	}

	public long getSensorDataTimestamp() {
		return sensorDataTimestamp;
	}
}

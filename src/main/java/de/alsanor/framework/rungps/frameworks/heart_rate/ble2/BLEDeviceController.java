/*
 * Owns one GATT connection to a BLE sensor at a fixed address and tracks it with a three-value
 * state. The constructor picks a type-specific driver from the factory. connect() reuses or
 * creates the BluetoothGatt and marks the state as connecting. The callback starts service
 * discovery once the link is up, and only a successful discovery, after the driver has set up its
 * notifications, marks the state as connected. Characteristic reads and notifications go to the
 * driver's evalData, and the battery level comes from the driver.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEDeviceDriverFactory;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEDeviceTypeDriver;

import java.util.UUID;

public class BLEDeviceController
{
    protected static final int STATE_DISCONNECTED = 0;
    protected static final int STATE_CONNECTING = 1;
    protected static final int STATE_CONNECTED = 2;
    /**
     * connect() moves this to CONNECTING, onServicesDiscovered to CONNECTED and the callback to
     * DISCONNECTED; disconnect() and close() do not change it themselves.
     */
    protected int mConnectionState = STATE_DISCONNECTED;
    /**
     * Wall-clock start of the current connect attempt, compared with MAX_CONNECTING_DURATION so
     * that a stuck attempt can be treated as idle.
     */
    protected long stateConnectingTimestamp = 0L;
    static final long MAX_CONNECTING_DURATION = 20000L;

    protected BLESensorManager.BLEDeviceType bleDeviceType = null;
    protected BLEDeviceTypeDriver bleDeviceTypeDriver;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBluetoothAdapter;
    private Context context;
    private String mBluetoothDeviceAddress;

    protected BLEDeviceController(BLESensorManager.BLEDeviceType bleDeviceType,
                               String bluetoothDeviceAddress,
                               BluetoothAdapter btAdapter, Context context)
    {
        this.bleDeviceType = bleDeviceType;
        this.mBluetoothDeviceAddress = bluetoothDeviceAddress;
        this.mBluetoothAdapter = btAdapter;
        this.context = context;

        // The driver is built last, after all fields are set, and receives this controller.
        this.bleDeviceTypeDriver = BLEDeviceDriverFactory.build(this, bleDeviceType);
    }

    public boolean isConnected()
    {
        // True only after services were discovered successfully, not merely when the link is up.
        return (mConnectionState == STATE_CONNECTED);
    }

    /**
     * True when idle, or when the last connection attempt started more than 20 s ago. For example, a
     * connect at t=0 reports true from t=20001 ms. The timestamp is set whenever a connect attempt
     * starts, with a new or a reused client.
     */
    public boolean isNotConnectedAndNotConnecting()
    {
        if(mConnectionState == STATE_CONNECTING)
        {
            if(System.currentTimeMillis() - stateConnectingTimestamp >
                    MAX_CONNECTING_DURATION)  // reset connecting after timeout
                return true;
            return false;
        }

        return (mConnectionState != STATE_CONNECTED);
    }

	/**
	 * Asynchronous: the value arrives in onCharacteristicRead, which passes it to the driver only
	 * on GATT_SUCCESS.
	 */
	public void readCharacteristic (BluetoothGattCharacteristic bgch)
	{
        // Does nothing before connect() has created a client or after close() has cleared it.
        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null))
        {
            Log.w(ThisApplication.appName, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(bgch);
	}

	public int getBatteryLevel ()
	{
		return bleDeviceTypeDriver.getBatteryLevel();
	}

	/**
	 * Turns on local delivery for the given characteristic. The client configuration descriptor is
	 * written only when uuid equals the characteristic's UUID and that descriptor exists.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, UUID uuid,
										  boolean enabled)
    {
        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null))
        {
            Log.w(ThisApplication.appName, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        // Enables notifications on the device for the matching characteristic.
        if (uuid.equals(characteristic.getUuid()))
        {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(
					BLEGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if(descriptor != null)
			{
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
        }
    }

    /**
     * Returns true when an attempt was started, not when the link is ready, so callers poll
     * isConnected(). An existing client is reconnected with BluetoothGatt.connect() and keeps its
     * callback. Otherwise a new client is created with connectGatt, and autoConnect applies only
     * to that case.
     */
    public boolean connect (boolean autoConnect)
    {
        if ((mBluetoothAdapter == null) || (mBluetoothDeviceAddress == null))
        {
            Log.w(ThisApplication.appName, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (mBluetoothDeviceAddress != null && mBluetoothGatt != null)
        {
            Log.d(ThisApplication.appName, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect())
            {
                mConnectionState = STATE_CONNECTING;
                stateConnectingTimestamp = System.currentTimeMillis();
                return true;
            }
            else
            {
                // A refused reconnect leaves the state and the timestamp unchanged.
                return false;
            }
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        if (device == null)
        {
            Log.w(ThisApplication.appName, "Device not found.  Unable to connect.");
            return false;
        }
        mBluetoothGatt = device.connectGatt(this.context, autoConnect, mGattCallback);
        // type and bondState are read only for the log line.
        int type = device.getType();
        int bondState = device.getBondState();
        Log.d(ThisApplication.appName, "Trying to create a new connection. type = "
                + type + " bondState = " + bondState);
        mConnectionState = STATE_CONNECTING;
        stateConnectingTimestamp = System.currentTimeMillis();
        return true;
    }

    /**
     * The client is kept for reuse by connect(), and the state becomes DISCONNECTED only when the
     * callback reports it.
     */
    public void disconnect()
    {
        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null))
        {
            Log.w(ThisApplication.appName, "BluetoothAdapter not initialized");
            return;
        }
        try { mBluetoothGatt.disconnect(); }
        catch (Exception e)
        {
            Log.e(ThisApplication.appName, "Bluetooth-Gatt disconnect: " + e.getMessage());
        }
    }

    /**
     * Releases the client and nulls it, so the next connect() builds a new one through
     * connectGatt; mConnectionState is not changed here.
     */
    public void close()
    {
        if (mBluetoothGatt == null)
        {
            return;
        }
        try { mBluetoothGatt.close(); }
        catch (Exception e) { }
        mBluetoothGatt = null;
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // A link-up event only starts discovery. The state stays CONNECTING until
            // onServicesDiscovered succeeds, so a discovery that never completes ends as a 20 s
            // timeout in isNotConnectedAndNotConnecting().
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // Attempts to discover services after successful connection.
                if(mBluetoothGatt != null)
                    Log.i(ThisApplication.appName, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Any other newState value, such as connecting or disconnecting, is ignored.
                mConnectionState = STATE_DISCONNECTED;
                Log.i(ThisApplication.appName, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // A failed discovery only logs and leaves the state CONNECTING, so it also times out
            // after 20 s.
            if(mBluetoothGatt == null || status != BluetoothGatt.GATT_SUCCESS)
            {
                Log.w(ThisApplication.appName, "onServicesDiscovered received: " + status);
                return;
            }

            // The driver sets up its notifications first, so isConnected() becomes true only after
            // that call has returned.
            bleDeviceTypeDriver.findRelevantCharactersticAndSetNotification(mBluetoothGatt.getServices());
            mConnectionState = STATE_CONNECTED;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                bleDeviceTypeDriver.evalData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Notifications are passed on without a status check, unlike reads.
            bleDeviceTypeDriver.evalData(characteristic);
        }
    };
}

package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

/**
 * Decodes oximeter packets into the EXTRA_DATA string "SpO2|HR" and battery levels into "n%", as
 * OximeterDeviceControl reads them. The packet is parsed as BLEOximeterDriver does.
 */
public class BluetoothLEOximeterService extends BluetoothLEService
{
    private final static String TAG = BluetoothLEOximeterService.class.getSimpleName();

    public final static UUID UUID_OXIMETER_CHARACTERISTIC =
            UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    // minimum delay between two accepted measurements
    static final long MIN_UPDATE_DELAY = 1000;

    private long lastValueReceivedTimestamp = 0;
    private int heartRate;
    private int spO2;

    public BluetoothLEOximeterService()
    {
        characteristicUUID = UUID_OXIMETER_CHARACTERISTIC;
        bluetoothLEActions = new BluetoothLEOximeterActions();
    }

    public class LocalBinder extends Binder
    {
        BluetoothLEOximeterService getService()
        {
            return BluetoothLEOximeterService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // After using a given device, make sure that close() is called
        // such that resources are cleaned up properly.
        disconnect();
        close();
        return super.onUnbind(intent);
    }

    @Override
    protected void broadcastUpdate(final String action,
                                   final BluetoothGattCharacteristic characteristic)
    {
        final Intent intent = new Intent(action);

        if (UUID_OXIMETER_CHARACTERISTIC.equals(characteristic.getUuid()))
        {
            // Notifications arriving less than MIN_UPDATE_DELAY ticks after the last accepted one
            // are dropped without a broadcast.
            long timestamp = Ticker.getTicks();
            if (timestamp - lastValueReceivedTimestamp < MIN_UPDATE_DELAY) return;
            lastValueReceivedTimestamp = timestamp;
            // A zero at byte 1 marks the packet invalid; the previous pulse and SpO2 are sent
            // again.
            Integer valid = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            if (valid != null && valid > 0)
            {
                heartRate = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                spO2 = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                if (spO2 > 100) spO2 = 0; // Sometimes the sensor returns weird values
                Log.d(TAG, "Pulse " + heartRate + " SpO2 " + spO2);
            }
            intent.putExtra(bluetoothLEActions.EXTRA_DATA, spO2 + "|" + heartRate);
        }
        else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()))
        {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                // OximeterDeviceControl recognises battery data by the trailing "%".
                intent.putExtra(bluetoothLEActions.EXTRA_DATA, String.valueOf(data[0]) + "%");
            }
        }
        else
        {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra(bluetoothLEActions.EXTRA_DATA, new String(data) + "\n" +
                        stringBuilder.toString());
            }
        }
        sendBroadcast(intent);
    }
}

/*
 * A bound Android service that turns GATT characteristic values into text and broadcasts them
 * under the heart-rate action names. The constructor points the base class at the heart-rate
 * characteristic and action set, and broadcastUpdate overrides the base hook for value updates.
 * Heart rate becomes "bpm;rr;rr…", battery becomes "NN%", the Epson activity value becomes
 * "epson|steps|distance", and anything else becomes a text and hex dump. Receivers tell these
 * formats apart by suffix and prefix.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

public class BluetoothLEHeartRateService extends BluetoothLEService {

    private final static String TAG =
            BluetoothLEHeartRateService.class.getSimpleName();

    /**
     * The standard Bluetooth Heart Rate Measurement characteristic, which is also handed to the
     * base class as the characteristic to watch.
     */
    public final static UUID UUID_HEART_RATE_CHARACTERISTIC =
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Binding happens in the same process, so the client casts the binder and calls getService to
     * reach this instance directly.
     */
    public class LocalBinder extends Binder {
        BluetoothLEHeartRateService getService() {
            return BluetoothLEHeartRateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * When the last client unbinds, the GATT link is disconnected and closed before the default
     * unbind handling runs.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        disconnect();
        close();
        return super.onUnbind(intent);
    }

    /**
     * Android creates the service through this no-argument constructor; the base class fields must
     * be set here, before any callback uses them.
     */
    public BluetoothLEHeartRateService() {
        characteristicUUID = UUID_HEART_RATE_CHARACTERISTIC;
        bluetoothLEActions = new BluetoothLEHeartRateActions();
    }

    /**
     * Every update produces one broadcast; EXTRA_DATA is missing only when the value is empty in
     * the battery, Epson or fallback branch.
     */
    @Override
    protected void broadcastUpdate(final String action,
                                   final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        if (UUID_HEART_RATE_CHARACTERISTIC.equals(characteristic.getUuid())) {
            // According to http://developer.bluetooth.org/gatt/characteristics/Pages/CharacteristicViewer.aspx?u=org.bluetooth.characteristic.heart_rate_measurement.xml
            // The heart rate mesurement is in the 2nd, or in the 3rd and 4th bytes, depending on the format (bit 0 of
            // first byte).  The rest of the first byte contains
            // information we don't really care about at this time.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // Bit 3 marks a 2-byte Energy Expended field, and bit 4 marks RR intervals that follow
            // it.
            boolean energy_expended = (flag & 0x08) != 0;
            boolean rr_interval = (flag & 0x10) != 0;
            // index is the offset after the heart-rate field: flags byte plus one byte gives 2; in
            // the UINT16 case it becomes 3.
            int index = 2, heartRate;
            if ((flag & 0x01) != 0) {
                Log.d(TAG, "Heart rate format UINT16.");
                heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                index = 3;
            } else {
                Log.d(TAG, "Heart rate format UINT8.");
                heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            }
            // The energy value is skipped and not reported, only stepped over so the RR values are
            // read from the right offset.
            if (energy_expended) index += 2;
            String data = String.valueOf(heartRate);
            if (rr_interval) {
                Integer rrValue;
                // getIntValue returns null once the offset passes the end of the value, which ends
                // the loop. Example: flags 0x10, rate 72 and RR values 800 and 820 give
                // "72;800;820".
                while ( (rrValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index)) != null) {
                    index += 2;
                    data += ";" + rrValue;
                }
            }
            Log.d(TAG, String.format("Received heart rate: %d", heartRate));

            intent.putExtra(bluetoothLEActions.EXTRA_DATA, data);
        } else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {
            // battery percent
            byte[] values = characteristic.getValue();
            // The first byte is the percentage; for example a value of 85 becomes "85%", which the
            // receiver recognises by the trailing percent sign.
            if (values != null && values.length > 0)
                intent.putExtra(bluetoothLEActions.EXTRA_DATA, String.valueOf(values[0]) + '%');

        } else if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(characteristic.getUuid())) {
            // EPSON Daily Activity
            byte[] values = characteristic.getValue();
            if (values != null && values.length > 0) {
                // Two little-endian UINT32 fields, steps at offset 0 and distance at offset 4, so
                // a value of at least 8 bytes is needed for both. Steps 69 and distance 6192
                // become "epson|69|6192".
                Integer steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                Log.d(ThisApplication.appName, "STEPS = " + steps);
                Integer distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                Log.d(ThisApplication.appName, "DISTANCE = " + distance);
                intent.putExtra(bluetoothLEActions.EXTRA_DATA, "epson|" + steps + '|' + distance);
            }
        } else {
            // For all other profiles, writes the data as text and formatted in HEX.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // Each byte is written as two hex digits and a space, after the raw text, so
                // neither the "%" suffix nor the "epson" prefix is likely to apply unless the text
                // itself has them.
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra(bluetoothLEActions.EXTRA_DATA, new String(data) + "\n" +
                        stringBuilder.toString());
            }
        }
        // The broadcast also goes out for unknown characteristics, so receivers must accept data
        // they can't parse.
        sendBroadcast(intent);
    }

}

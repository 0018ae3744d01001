/*
 * Parses running speed and cadence notifications into speed in km/h, cadence and a total distance,
 * stamping speed and cadence with the wall-clock milliseconds of arrival. Discovery enables
 * notifications on the RSC measurement and remembers the battery characteristic; evalData then
 * updates the fields from each frame it is given. Readers see two ages: the get methods return 0
 * once a value is older than 3000 ms, while hasCrankCadence and hasWheelSpeed keep reporting it
 * for up to 30000 ms. They and hasDistanceRaw also filter by device type, so a speed device never
 * reports cadence and a cadence device never reports speed or distance.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

import java.util.List;
import java.util.UUID;

public class BLERunningCadenceAndSpeedDriver extends BLEDeviceTypeDriver
{
    /**
     * Milliseconds after which getCrankCadence and getWheelSpeed zero their values.
     */
    private static long VALUES_LIFETIME_TICKS = 3000;
    /**
     * Milliseconds for which hasCrankCadence and hasWheelSpeed still report a value as present.
     */
    private static long VALUES_MAX_LIFETIME_TICKS = 30000;

    public static final UUID UUID_RSC_CHARACTERISTIC = UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb");

    /**
     * Last positive distance received, the raw 32-bit field divided by 10; frames without it leave
     * this unchanged.
     */
    private double distanceRaw = 0;

    private double crankCadence;
    /**
     * Stamps start at 0, so hasCrankCadence and hasWheelSpeed stay false until the first frame.
     */
    private long crankCadenceTimestamp;
    private double wheelSpeed;
    private long wheelSpeedTimestamp;

    /**
     * Updated on every RSC frame, whichever optional fields it carried.
     */
    private long sensorDataTimestamp = 0;

    public BLERunningCadenceAndSpeedDriver(BLEDeviceController bleDeviceController, BLESensorManager.BLEDeviceType deviceType)
    {
        super(bleDeviceController, deviceType);
        characteristicUUID = UUID_RSC_CHARACTERISTIC;
    }

    public boolean hasCrankCadence()
    {
        return (deviceType != BLESensorManager.BLEDeviceType.speed) &&
                !dataIsOutdated(crankCadenceTimestamp, true);
    }

    /**
     * Zeroes the stored field itself after 3000 ms; e.g. a value last set at t reads 0 at t +
     * 5000, while hasCrankCadence stays true until t + 30000.
     */
    public double getCrankCadence()
    {
        if (dataIsOutdated(crankCadenceTimestamp, false))
        {
            crankCadence = 0;
        }
        return crankCadence;
    }

    public boolean hasWheelSpeed()
    {
        return (deviceType != BLESensorManager.BLEDeviceType.cadence) &&
                !dataIsOutdated(wheelSpeedTimestamp, true);
    }

    public double getWheelSpeed()
    {
        if (dataIsOutdated(wheelSpeedTimestamp, false))
        {
            wheelSpeed = 0;
        }
        return wheelSpeed;
    }

    public boolean hasDistanceRaw()
    {
        // Unlike the speed and cadence checks, this one ignores age: a distance once received
        // stays available.
        return (deviceType != BLESensorManager.BLEDeviceType.cadence) && distanceRaw > 0;
    }

    public double getDistanceRaw()
    {
        return distanceRaw;
    }

    public long getSensorDataTimestamp()
    {
        return sensorDataTimestamp;
    }

    @Override
    public void findRelevantCharactersticAndSetNotification(List<BluetoothGattService> gattServices)
    {
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices)
        {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            if (UUID.fromString("00001814-0000-1000-8000-00805f9b34fb").equals(
                    gattService.getUuid()))
            {
                mRequiredServicesDiscovered = true;
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    if (UUID_RSC_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(ThisApplication.appName, "found rsc characteristic");
                        bleDeviceController.setCharacteristicNotification(gattCharacteristic,
                                characteristicUUID, true);
                    }
                }
            }

            if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(
                    gattService.getUuid()))
            {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(
                            gattCharacteristic.getUuid()))
                    {
                        Log.d(ThisApplication.appName, "found battery characteristic");
                        batteryCharacteristic = gattCharacteristic;
                    }
                }
            }
        }
    }

    /**
     * Uses System.currentTimeMillis(), the same clock evalData stamps with; mayBeOutdatedMax picks
     * the 30000 ms window instead of the 3000 ms one.
     */
    private boolean dataIsOutdated(long dataTimestamp, boolean mayBeOutdatedMax)
    {
        long now = System.currentTimeMillis();
        return now - dataTimestamp > (mayBeOutdatedMax ?
                VALUES_MAX_LIFETIME_TICKS : VALUES_LIFETIME_TICKS);
    }


    @Override
    public void evalData(BluetoothGattCharacteristic characteristic)
    {
        // Running speed and cadence measurement
        if (UUID_RSC_CHARACTERISTIC.equals(characteristic.getUuid()))
        {
            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            // Flag 0x01 means a 16-bit stride length follows the cadence byte; flag 0x02 means a
            // 32-bit total distance follows after that.
            boolean strideLength = (flags & 0x01) != 0;
            boolean distance = (flags & 0x02) != 0;

            // Speed arrives in 1/256 m/s and is converted to km/h: 768 is 3 m/s, i.e. 10.8 km/h.
            double wheelSpeed = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, 1) / 256.0 * 3.6;
            int crankCadence = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 3);

            // Byte 3 is cadence, so optional fields start at 4; a present stride length is
            // skipped, moving the distance to 6.
            int offset = 4;

            if (strideLength) offset = 6;

            double dist = -1.0;
            if (distance)
            {
                // Divided by 10, e.g. 12345 becomes 1234.5; dist stays -1.0 when the flag is
                // clear.
                dist = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, offset) / 10.0;
            }

            long timestamp = System.currentTimeMillis();
            sensorDataTimestamp = timestamp;

            if (crankCadence >= 0)
            {
                this.crankCadence = crankCadence;
                crankCadenceTimestamp = timestamp;
            }
            else if (timestamp - crankCadenceTimestamp > VALUES_LIFETIME_TICKS)
                this.crankCadence = 0;

            if (wheelSpeed >= 0)
            {
                this.wheelSpeed = wheelSpeed;
                wheelSpeedTimestamp = timestamp;
            }
            else if (timestamp - wheelSpeedTimestamp > VALUES_LIFETIME_TICKS)
                this.wheelSpeed = 0;

            // A zero or absent distance keeps the previous total.
            if (dist > 0) distanceRaw = dist;

            Log.d(ThisApplication.appName, "RSC Speed " + this.wheelSpeed);
            Log.d(ThisApplication.appName, "RSC Cad " + this.crankCadence);
            Log.d(ThisApplication.appName, "RSC Distance " + dist);
        }
        // Battery level
        else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()))
        {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                batteryLevel = data[0];
            }
        }
        else
        {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                StringBuilder stringBuilder = new StringBuilder(data.length);
                // Each byte is logged as two uppercase hex digits and a space.
                for (byte byteChar : data) stringBuilder.append(String.format("%02X ", byteChar));
                Log.d(ThisApplication.appName, "Unsupported characteristic found: " + stringBuilder.toString());

            }
        }
    }
}

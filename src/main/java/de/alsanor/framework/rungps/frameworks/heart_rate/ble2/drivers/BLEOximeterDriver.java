/*
 * Reads a pulse oximeter over Bluetooth LE. Discovery enables notifications on the vendor oximeter
 * characteristic and remembers the battery characteristic, and evalData turns each notification
 * into pulse and SpO2 values for the getters. Oximeter frames are throttled by Ticker ticks, so at
 * most one is accepted per MIN_UPDATE_DELAY. Only accepted frames whose byte 1 is non-zero update
 * the readings, and the tick count of each accepted frame becomes the sensor data timestamp.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

import java.util.List;
import java.util.UUID;

public class BLEOximeterDriver extends BLEDeviceTypeDriver
{
    public static final UUID UUID_OXIMETER_CHARACTERISTIC = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    // minimum delay between two accepted measurements
    static final long MIN_UPDATE_DELAY = 1000;

    /**
     * Tick count of the last accepted frame, valid or not; starting at 0 lets the first frame
     * through once the tick count reaches MIN_UPDATE_DELAY.
     */
    private long lastValueReceivedTimestamp = 0;

    /**
     * Both readings keep their previous values when a frame is throttled or flagged invalid.
     */
    private int heartRate;
	private int spO2;

    public BLEOximeterDriver(BLEDeviceController bleDeviceController, BLESensorManager.BLEDeviceType deviceType)
    {
        super(bleDeviceController, deviceType);
        characteristicUUID = UUID_OXIMETER_CHARACTERISTIC;
    }

    /**
     * Reflects acceptance, not validity: a frame whose byte 1 is 0 still advances it.
     */
    public long getSensorDataTimestamp()
    {
        return lastValueReceivedTimestamp;
    }

	public int getSpO2()
    {
        return spO2;
    }

	public int getHeartRate()
    {
        return heartRate;
    }

	@Override
	public void findRelevantCharactersticAndSetNotification(List<BluetoothGattService> gattServices)
	{
		if (gattServices == null) return;

		for (BluetoothGattService gattService : gattServices)
		{
			List<BluetoothGattCharacteristic> gattCharacteristics =
					gattService.getCharacteristics();

            if (UUID.fromString("49535343-FE7D-4AE5-8Fa9-9FAFD205E455").equals(
                    gattService.getUuid()))
            {
                // Only the presence of this vendor service marks the required services as
                // discovered; the battery service is optional.
                mRequiredServicesDiscovered = true;
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    if (UUID_OXIMETER_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(ThisApplication.appName, "found oximeter characteristic");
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

	@Override
	public void evalData(BluetoothGattCharacteristic characteristic)
	{
        if (UUID_OXIMETER_CHARACTERISTIC.equals(characteristic.getUuid()))
        {
            long timestamp = Ticker.getTicks();
            // E.g. frames at ticks 1000, 1500 and 2100: the first passes because 1000 - 0 is not
            // below 1000, the second is dropped (500), and the third is accepted (1100).
            if (timestamp - lastValueReceivedTimestamp < MIN_UPDATE_DELAY) return;
            lastValueReceivedTimestamp = timestamp;
            // Byte 1 acts as a validity flag; pulse is byte 3 and SpO2 is byte 4, each unsigned
            // 8-bit.
            boolean dataIsValid = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 1) > 0;
            if (dataIsValid)
            {
                heartRate = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                spO2 = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                // E.g. 127 is reported as 0; the pulse gets no such range check.
                if (spO2 > 100) spO2 = 0; // Sometimes the sensor returns weird values

                Log.d(ThisApplication.appName, "Pulse " + heartRate);
                Log.d(ThisApplication.appName, "SpO2 " + spO2);
            }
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

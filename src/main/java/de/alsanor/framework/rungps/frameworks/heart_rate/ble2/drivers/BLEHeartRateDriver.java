/*
 * Turns notifications from a heart-rate strap into readings that the getters return. Discovery
 * asks the controller to enable notifications on the heart-rate measurement and remembers the
 * battery characteristic and a vendor step-counter characteristic. evalData dispatches each
 * characteristic it is given on its UUID. The heart rate is kept as the last value, RR intervals
 * become chained beat timestamps in a list that getAndResetRRIntervals drains, and the vendor's
 * cumulative step count is turned into a cadence in steps per minute.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.smoothing.DoubleSmoothingBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEHeartRateDriver extends BLEDeviceTypeDriver
{
	/**
	 * Standard Bluetooth heart-rate measurement characteristic; the constructor also stores it in
	 * characteristicUUID, which discovery passes to the controller when enabling notifications.
	 */
	public final static UUID UUID_HEART_RATE_CHARACTERISTIC =
        UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Milliseconds, compared against System.currentTimeMillis(): when the chained beat stamp lags
     * the clock by more than this, evalData restarts the chain at the current time.
     */
    private static final long MAX_DURATION_OF_HEART_BEAT_TICKS = 5000;
    /**
     * Receives the vendor characteristic's cumulative step count with its arrival time; evalData
     * reads back firstValue and getBufferTimespan from it to derive cadence.
     */
    DoubleSmoothingBuffer epsonCadenceSmoothingBuffer = new DoubleSmoothingBuffer(30);

    /**
     * Last parsed beats per minute; keeps its value until the next heart-rate frame.
     */
    int heartRate;
    /**
     * Steps per minute; written only when the smoothing buffer spans a positive time, so otherwise
     * it keeps its last value.
     */
    private double cadence;
    /**
     * Absolute millisecond beat stamps that evalData appends and getAndResetRRIntervals drains;
     * both touch it only under the list's own monitor, so an append and a drain never interleave.
     */
    ArrayList<Long> heartBeatTimeStamps = new ArrayList<>();

	/**
	 * End of the beat-stamp chain; starting at 0 means the first interval always re-anchors it to
	 * the current time.
	 */
	private long heartBeatTimestamp = 0;

	protected BluetoothGattCharacteristic epsonAccumulationDailyExcerciseCharacteristic;

	public BLEHeartRateDriver(BLEDeviceController bleDeviceController, BLESensorManager.BLEDeviceType deviceType)
	{
		super(bleDeviceController, deviceType);
        characteristicUUID = UUID_HEART_RATE_CHARACTERISTIC;
	}

    public int getHeartRate()
    {
        return heartRate;
    }

    public int getCadence()
    {
        // Rounded to the nearest whole step per minute, e.g. 149.6 gives 150.
        return (int) Math.round(cadence);
    }

    public boolean hasCadence()
    {
        // False both before any step data and when cadence rounds to 0, e.g. 0.4.
        return getCadence() > 0;
    }

	/**
	 * Copies and clears under one lock, so each stamp is returned exactly once; returns an empty
	 * array when nothing arrived since the last call. The values are chained beat times in
	 * milliseconds, not the raw intervals.
	 */
	public Long[] getAndResetRRIntervals()
    {
        synchronized (heartBeatTimeStamps)
        {
            Long[] stamps = heartBeatTimeStamps.toArray(new Long[0]);
            heartBeatTimeStamps.clear();
            return stamps;
        }
    }

	@Override
	public void findRelevantCharactersticAndSetNotification(List<BluetoothGattService> gattServices)
	{
		if (gattServices == null) return;
		for (BluetoothGattService gattService : gattServices)
		{
			List<BluetoothGattCharacteristic> gattCharacteristics =
					gattService.getCharacteristics();

            if (UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb").equals(
                    gattService.getUuid()))
            {
                // Set as soon as the heart-rate service exists, even if the measurement
                // characteristic is missing from it.
                mRequiredServicesDiscovered = true;
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    if (UUID_HEART_RATE_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(ThisApplication.appName, "found heart rate characteristic");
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
                        // Only stored; no notification is enabled for it in this method.
                        batteryCharacteristic = gattCharacteristic;
                    }
                }
            }
			// EPSON steps
            if (UUID.fromString("B5A60100-2ED3-E993-896B-CCEB986F8D73").
                    equals(gattService.getUuid()))
            {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").
                            equals(gattCharacteristic.getUuid()))
                    {
                        Log.d(ThisApplication.appName, "found epson daily accumulation characteristic");
                        epsonAccumulationDailyExcerciseCharacteristic = gattCharacteristic;
                    }
                }
            }

		}
	}

	@Override
	public void evalData(BluetoothGattCharacteristic characteristic)
	{
		// Heart Rate Measurement
		if (UUID_HEART_RATE_CHARACTERISTIC.equals(characteristic.getUuid()))
		{
			// This is special handling for the Heart Rate Measurement profile. Data
			// parsing is
			// carried out as per profile specifications.
			int flag = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);

			int format = -1;
			// Flag bits: 0x01 selects a 16-bit heart rate, 0x08 says an energy-expended field
			// follows, 0x10 says RR intervals follow.
			boolean energyExpendedFlag = (flag & 0x08) != 0;
			boolean rrIntervalFlag = (flag & 0x10) != 0;

			// Start of the field after the heart rate: byte 0 holds the flags and byte 1 begins
			// the value, so 2 for an 8-bit rate and 3 for a 16-bit one.
			int energyFieldOffset = 2;
			if ((flag & 0x01) != 0)
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				++energyFieldOffset;
			}
			else
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
			}
			heartRate = characteristic.getIntValue(format, 1);

			if (energyExpendedFlag)
			{
				// Energy expended is a 16-bit field that is skipped, not read; e.g. flags 0x19 put
				// the first RR interval at offset 3 + 2 = 5.
				energyFieldOffset += 2;

			}

			int offset = energyFieldOffset;
			if (rrIntervalFlag)
			{
				// Reads 16-bit intervals until getIntValue returns null, which happens once the
				// offset runs past the end of the value; e.g. a 6-byte frame with flags 0x10
				// yields intervals at offsets 2 and 4 and stops at 6.
				while (true)
				{
					Integer interval = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT16, offset);
					offset += 2;
					if (interval == null) break;

					long now = System.currentTimeMillis();
					// Beat stamps are chained by adding each interval, converted from 1/1024 s to
					// ms, to the previous stamp.
					// If the chain is more than 5000 ms behind the clock, it is re-anchored to now
					// first.
					if (now - heartBeatTimestamp > MAX_DURATION_OF_HEART_BEAT_TICKS)
						heartBeatTimestamp = now;
					// E.g. an interval of 1024 adds 1000 ms, and 800 adds 781 ms (781.25 rounded).
					heartBeatTimestamp += Math.round(interval * 1000.0 / 1024.0);
					synchronized (heartBeatTimeStamps)
					{
						heartBeatTimeStamps.add(heartBeatTimestamp);
					}
				}
			}

            Log.d(ThisApplication.appName, String.format("Received heart rate: %d", heartRate));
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
        // EPSON steps
        else if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73")
                .equals(characteristic.getUuid()))
        {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                // Bytes 0-3 are read as an unsigned 32-bit step count and bytes 4-7 as a distance
                // that is only logged.
                Integer steps = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                Log.d(ThisApplication.appName, "STEPS = " + steps);
                Integer distanceMeter = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                Log.d(ThisApplication.appName, "DISTANCE = " + distanceMeter);
                long now = System.currentTimeMillis();
                // Cadence is the step increase over the buffer's time span, scaled to a minute:
                // with firstValue 1100, steps 1200 and a span of 40000 ms, 60000 * 100 / 40000
                // gives 150.
                epsonCadenceSmoothingBuffer.addAndGetSmoothedValue(now, steps);
                long durationMillis = epsonCadenceSmoothingBuffer.getBufferTimespan();
                // Guards the division; without a positive span, cadence keeps its previous value.
                if (durationMillis > 0)
                {
                    cadence = 60000.0 *
                            (steps - epsonCadenceSmoothingBuffer.firstValue()) / durationMillis;
                    Log.d(ThisApplication.appName, "Epson Cadence: " + cadence);
                }
            }
        }
        else
        {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                StringBuilder stringBuilder = new StringBuilder(data.length);
                // Each byte becomes two uppercase hex digits and a space, e.g. 0x0A, 0xFF gives
                // "0A FF ".
                for (byte byteChar : data) stringBuilder.append(String.format("%02X ", byteChar));
                Log.d(ThisApplication.appName, "Unsupported characteristic found: " + stringBuilder.toString());

            }
        }
	}

}

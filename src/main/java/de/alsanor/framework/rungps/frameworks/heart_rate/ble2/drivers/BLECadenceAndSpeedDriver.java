/*
 * Decodes cycling speed and cadence notifications into wheel speed in km/h, crank cadence and a
 * running distance, and caches the battery level. Service discovery enables notification on the
 * measurement characteristic and remembers the battery characteristic; evalData then turns
 * revolution and event-time differences since the previous packet into rates. Each reading is
 * timestamped: getters zero values older than 3 s, while the has-methods accept them up to 30 s.
 * The speed-only and cadence-only device types reuse this driver and hide the metric they lack.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

import java.util.List;
import java.util.UUID;

public class BLECadenceAndSpeedDriver extends BLEDeviceTypeDriver {

	/**
	 * Milliseconds compared against System.currentTimeMillis in dataIsOutdated and evalData.
	 */
	private static long VALUES_LIFETIME_TICKS = 3000;
	private static long VALUES_MAX_LIFETIME_TICKS = 30000;

	private double crankCadence;
	private long crankCadenceTimestamp;

	private double wheelSpeed;
	private long wheelSpeedTimestamp;

	private double distanceRaw;
	private long sensorDataTimestamp;

	public static final UUID UUID_CSC_CHARACTERISTIC =
			UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

	/**
	 * Previous raw counters kept for differencing; they start at 0, so the first packet's
	 * revolution delta is the full count and is usually dropped by the 100 limit.
	 */
	int lastLastWheelEventTime = 0;
	int lastWheelRevolutions = 0;
	/**
	 * Sum of accepted wheel revolution deltas since this driver was created; it feeds distanceRaw.
	 */
	long totalWheelRevolutions = 0;

	int lastLastCrankEventTime = 0;
	int lastCrankRevolutions = 0;

	public BLECadenceAndSpeedDriver(BLEDeviceController bleDeviceController,
									BLESensorManager.BLEDeviceType deviceType)
	{
		super(bleDeviceController, deviceType);
		distanceRaw = 0; sensorDataTimestamp = 0;
		characteristicUUID = UUID_CSC_CHARACTERISTIC;
	}

	/**
	 * A speed-only sensor never reports cadence; otherwise a reading up to 30 s old still counts.
	 */
	public boolean hasCrankCadence() {
		if(deviceType == BLESensorManager.BLEDeviceType.speed) return false;
		return !dataIsOutdated(crankCadenceTimestamp, true);
	}

	/**
	 * Side effect: a reading older than 3 s is overwritten with 0 before it is returned.
	 */
	public double getCrankCadence() {
		if(dataIsOutdated(crankCadenceTimestamp, false))
			crankCadence = 0;
		return crankCadence;
	}

	public boolean hasWheelSpeed() {
		if(deviceType == BLESensorManager.BLEDeviceType.cadence) return false;
		return !dataIsOutdated(wheelSpeedTimestamp, true);
	}

	public double getWheelSpeed() {
		if(dataIsOutdated(wheelSpeedTimestamp, false))
			wheelSpeed = 0;
		return wheelSpeed;
	}

	/**
	 * Never goes stale; it stays 0 until wheel data arrives and then keeps its last positive
	 * value.
	 */
	public boolean hasDistanceRaw() {
		if(deviceType == BLESensorManager.BLEDeviceType.cadence) return false;
		return distanceRaw > 0;
	}

	public double getDistanceRaw() {
		return distanceRaw;
	}

	public long getSensorDataTimestamp() { return sensorDataTimestamp; }

	@Override
	public void findRelevantCharactersticAndSetNotification(List<BluetoothGattService> gattServices) {

		final UUID UUID_CSC_SERVICE =
				UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"),
								UUID_BATTERY_SERVICE =
							UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
		final UUID UUID_BATTERY_BATTERY_LEVEL_CHARACTERISTIC =
				UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

		if(gattServices == null) return;
		for (BluetoothGattService gattService : gattServices) {

			List<BluetoothGattCharacteristic> gattCharacteristics =
					gattService.getCharacteristics();

			// Finding the service alone sets mRequiredServicesDiscovered, even if the measurement
			// characteristic is missing.
			if (UUID_CSC_SERVICE.equals(gattService.getUuid()))
			{
				mRequiredServicesDiscovered = true;
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
					if(UUID_CSC_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
						// Get cadence and speed from CSC Sensor
						Log.d(ThisApplication.appName, "found csc characteristic");
						bleDeviceController.setCharacteristicNotification(gattCharacteristic,
								characteristicUUID, true);
					}
			}

			if (UUID_BATTERY_SERVICE.equals(gattService.getUuid())) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
					if (UUID_BATTERY_BATTERY_LEVEL_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
						// Remember the battery level characteristic for later reads
						Log.d(ThisApplication.appName, "found battery characteristic");
						batteryCharacteristic = gattCharacteristic;
					}
			}

		} // for
	}

	/**
	 * now selects the 30 s limit, otherwise 3 s; a timestamp of 0 (never received) is always
	 * outdated.
	 */
	private boolean dataIsOutdated(long timeStamp, boolean now)
	{
		return (System.currentTimeMillis() - timeStamp) >
				(now ? VALUES_MAX_LIFETIME_TICKS : VALUES_LIFETIME_TICKS);
	}

	@Override
	public void evalData(BluetoothGattCharacteristic characteristic) {

		if(UUID_CSC_CHARACTERISTIC.equals(characteristic.getUuid()))
		{
			// Get cadence & speed
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic
					.FORMAT_UINT8, 0);
			// Bit 0 marks wheel data and bit 1 crank data; present fields follow the flags byte in
			// that order, so offset starts at 1 and advances past each one.
			boolean speedPresent = ((flags & 0b1) != 0);
			boolean cadencePresent = ((flags & 0b10) != 0);
			int offset = 1;

			// eval speed
			double wheelSpeedd = -1;
			double theoreticalDeltaDistance = -1;
			if(speedPresent) {
				int wheelRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic
						.FORMAT_UINT32, offset);
				offset += 4;
				int lastWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic
						.FORMAT_UINT16, offset);
				offset += 2;
				// Event times are 16-bit counters, so a wraparound makes deltaT negative; negative
				// or over-5000 values become 0, no speed is computed, and the previous speed stays
				// until it ages out.
				int deltaT = lastWheelEventTime - lastLastWheelEventTime;
				lastLastWheelEventTime = lastWheelEventTime;
				if(deltaT > 5000 || deltaT < 0) deltaT = 0;

				int deltaN = wheelRevolutions - lastWheelRevolutions;
				lastWheelRevolutions = wheelRevolutions;
				// A rejected delta still updates the stored counter, so the next packet
				// differences from the new value.
				if(deltaN > 100 || deltaN < 0) deltaN = 0;

				int wheelCircumference = RunGPSBase.getInstance().getConfiguration().
						getWheelCircumference(); // mm
				totalWheelRevolutions += deltaN;
				// Cumulative, not per packet: 500 revolutions with a 2100 mm wheel give
				// 500/1000*2100 = 1050.
				theoreticalDeltaDistance = (double) totalWheelRevolutions / 1000
					* (double) wheelCircumference;

				// Example: 2 revolutions of a 2100 mm wheel over 1024 time units give
				// 2*3.6864*2100/1024 = 15.12 km/h.
				if(deltaT > 0) {
					// mm per 1/1024 s converted to km/h
					wheelSpeedd = deltaN * 3.6864 * (double) wheelCircumference / deltaT;
					if(wheelSpeedd < 0) wheelSpeedd = 0;
					Log.d(ThisApplication.appName, String.format("Received cycle speed: %f",
							wheelSpeedd));
				}
			}

			// eval cadence
			double crankCadenced = -1;
			if(cadencePresent) {
				int crankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic
						.FORMAT_UINT16, offset);
				offset += 2;
				int lastCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic
						.FORMAT_UINT16, offset);
				int deltaT = lastCrankEventTime - lastLastCrankEventTime;
				lastLastCrankEventTime = lastCrankEventTime;
				// Crank samples allow gaps up to 32000 units before being dropped.
				if(deltaT > 32000 || deltaT < 0) deltaT = 0;

				int deltaN = crankRevolutions - lastCrankRevolutions;
				lastCrankRevolutions = crankRevolutions;
				if(deltaN > 100 || deltaN < 0) deltaN = 0;

				if(deltaT > 0) {
					// With event times in 1/1024 s units as for the wheel, 61440 is 60*1024 and
					// yields rpm: 2 revolutions over 1024 units give 120.
					crankCadenced = deltaN * 61440.0 / deltaT;
					if(crankCadenced < 0) crankCadenced = 0;
					Log.d(ThisApplication.appName, String.format("Received cycle crank cadence: " +
									"%f", crankCadenced));
				}
			}

			long currentTicks = System.currentTimeMillis();
			// Set on every measurement packet, even one with no new value. Below, -1 means no new
			// reading; the old value is then kept unless it is over 3 s old.
			sensorDataTimestamp = currentTicks;

			// assign values
			if(crankCadenced >= 0 ) {
				crankCadence = crankCadenced;
				crankCadenceTimestamp = currentTicks;
			}
			else if((currentTicks - crankCadenceTimestamp) > VALUES_LIFETIME_TICKS)
				crankCadence = 0;

			if(wheelSpeedd >= 0 ) {
				wheelSpeed = wheelSpeedd;
				wheelSpeedTimestamp = currentTicks;
			}
			else if((currentTicks - wheelSpeedTimestamp) > VALUES_LIFETIME_TICKS)
				wheelSpeed = 0;

			// Only a positive total replaces distanceRaw, so packets without wheel data leave it
			// unchanged.
			if(theoreticalDeltaDistance > 0.0)
				distanceRaw = theoreticalDeltaDistance;
		}
		else if(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {

			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				// The first byte is stored as the level.
				batteryLevel = data[0];
			}
		}
		else {
			// unknown characteristic
			{
				// Unrecognised characteristics are only logged as hex bytes.
				final byte[] data = characteristic.getValue();
				if (data != null && data.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(data.length);
					for(byte byteChar : data)
						stringBuilder.append(String.format("%02X ", byteChar));

					Log.d(ThisApplication.appName, "Unsupported characteristic found: " +
							stringBuilder.toString());
				}
			}
		}
	}
}

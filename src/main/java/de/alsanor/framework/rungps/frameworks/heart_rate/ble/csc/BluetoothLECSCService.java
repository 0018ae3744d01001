/*
 * Runs as an Android service and turns each notified GATT characteristic into a broadcast intent.
 * For the CSC measurement characteristic it decodes the flag byte and the cumulative wheel and
 * crank counters. It keeps the previous readings in fields so it can work out per-notification
 * deltas, speed, cadence and a running distance. It then packs these as "cadence|speed|distance"
 * into the extra, which CSCDeviceControl parses. Battery level readings become "N%". Any other
 * characteristic becomes its raw text followed by a hex dump. Clients get the instance through
 * LocalBinder.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

public class BluetoothLECSCService extends BluetoothLEService
{
	private final static String TAG = BluetoothLECSCService.class.getSimpleName();

	public final static UUID UUID_CSC_CHARACTERISTIC = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Previous raw counter values from the sensor, kept so the next notification can take deltas.
	 * totalWheelRevolutions only grows and is never reset while the service lives.
	 */
	int lastLastWheelEventTime = 0;
	int lastWheelRevolutions = 0;
	long totalWheelRevolutions = 0;
	
	int lastLastCrankEventTime = 0;
	int lastCrankRevolutions = 0;

	public BluetoothLECSCService()
	{
		characteristicUUID = UUID_CSC_CHARACTERISTIC;
		bluetoothLEActions = new BluetoothLECSCActions();
	}

	public class LocalBinder extends Binder
	{
		BluetoothLECSCService getService()
		{
			return BluetoothLECSCService.this;
		}
	};

	/**
	 * Each field starts at -1, which tells the receiver that no new value came in this
	 * notification. The receiver then keeps its old value or lets it time out.
	 */
	@Override
	protected void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic)
	{
		final Intent intent = new Intent(action);

		if (UUID_CSC_CHARACTERISTIC.equals(characteristic.getUuid()))
		{
			double wheelSpeed = -1F;
			double crankCadence = -1F;
			double distanceRaw = -1F;
			
			// In the flag byte, bit 0 means wheel data is present and bit 1 means crank data is
			// present. Wheel data starts right after the flag byte at offset 1.
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			boolean crankCadencePresent = ((flags & 0x2) != 0);
			boolean wheelSpeedPresent = ((flags & 0x1) != 0);
			int wheelSpeedOffset = 1;
			int crankCadenceOffset = 1;
			if(wheelSpeedPresent)
			{
				// Wheel data takes 6 bytes (a 4-byte revolution count and a 2-byte event time), so
				// crank data then starts at offset 7 instead of 1.
				crankCadenceOffset += 6;
				int revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, wheelSpeedOffset);
				wheelSpeedOffset += 4;
				int lastWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, wheelSpeedOffset);

				// A negative delta, as after the 16-bit time wraps, or a delta above 5000, is set
				// to 0, which skips the speed calculation below.
				int currentWheelEventTime = lastWheelEventTime - lastLastWheelEventTime;
				lastLastWheelEventTime = lastWheelEventTime;
				if ((currentWheelEventTime > 5000) || (currentWheelEventTime < 0))
				{
					currentWheelEventTime = 0;
				}

				// Deltas above 100 or below 0 count as no revolutions. A large raw count on the
				// first notification, when the stored value is still 0, is therefore not added to
				// the distance.
				int currentWheelRevolutions = revolutions - lastWheelRevolutions;
				lastWheelRevolutions = revolutions;
				if ((currentWheelRevolutions > 100) || (currentWheelRevolutions < 0))
				{
					currentWheelRevolutions = 0;
				}
				
				int wheelCircumference = RunGPSBase.getInstance().getConfiguration().getWheelCircumference();
				totalWheelRevolutions += currentWheelRevolutions;
				// The total revolutions times the configured circumference, divided by 1000. For
				// example, 500 revolutions with a circumference of 2100 gives 1050.0.
				distanceRaw = totalWheelRevolutions / 1000.0 * wheelCircumference;
				
				if (currentWheelEventTime > 0)
				{
					// For example, 2 revolutions with a circumference of 2100 over a time delta of
					// 1024 gives 3.6864 * 2 * 2100 / 1024 = 15.12.
					wheelSpeed = 3.6864 * currentWheelRevolutions * (double) wheelCircumference / currentWheelEventTime;
					if (wheelSpeed < 0)
						wheelSpeed = 0;
					Log.d(TAG, String.format("Received cycle speed: %f", wheelSpeed));
				}
			}

			if (crankCadencePresent)
			{
				// The crank revolution count and the crank event time are two 16-bit fields, one
				// after the other, at crankCadenceOffset.
				int revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankCadenceOffset);
				crankCadenceOffset += 2;
				int lastCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankCadenceOffset);
				
				int currentCrankEventTime = lastCrankEventTime - lastLastCrankEventTime;
				lastLastCrankEventTime = lastCrankEventTime;
				// The time-delta bound here is 32000, larger than the wheel's 5000. Negative
				// deltas are dropped to 0 in the same way.
				if ((currentCrankEventTime > 32000) || (currentCrankEventTime < 0))
				{
					currentCrankEventTime = 0;
				}

				int currentCrankRevolutions = revolutions - lastCrankRevolutions;
				lastCrankRevolutions = revolutions;
				if ((currentCrankRevolutions > 100) || (currentCrankRevolutions < 0))
				{
					currentCrankRevolutions = 0;
				}

				if (currentCrankEventTime > 0)
				{
					// For example, 2 revolutions over a time delta of 1024 gives 60 * 1024 * 2 /
					// 1024 = 120.
					crankCadence = 60.0 * 1024.0 * (double) currentCrankRevolutions / currentCrankEventTime;
					if (crankCadence < 0)
						crankCadence = 0;
					Log.d(TAG, String.format("Received cycle crank cadence: %f", crankCadence));
				}
			}
			
			// Field order matters because CSCDeviceControl.evalData reads index 0 as cadence, 1 as
			// speed and 2 as distance.
			intent.putExtra(bluetoothLEActions.EXTRA_DATA, String.valueOf(crankCadence) + "|" + String.valueOf(wheelSpeed) + "|" + String.valueOf(distanceRaw));
		}
		else if(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()))
		{
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0)
			{
				// Only the first byte is sent. The trailing "%" is the marker evalData checks for
				// to tell a battery reading from a CSC reading.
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
				intent.putExtra(bluetoothLEActions.EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
			}
		}
		// The intent is sent even when no extra was added, for example when the value is empty.
		sendBroadcast(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Disconnects and closes before the base class unbinds, so the GATT connection does not
	 * outlive the last client.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		// After using a given device, make sure that close() is called
		// such that resources are cleaned up properly.
		disconnect();
		close();
		return super.onUnbind(intent);
	}
}

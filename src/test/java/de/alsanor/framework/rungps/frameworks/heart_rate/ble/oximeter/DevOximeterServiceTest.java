/*
 * Runs the oximeter path on Robolectric's Bluetooth shadows. The service instance is built with
 * setupService and registered, so the control's bindService receives its binder. After the main
 * looper runs, the control has opened a GATT on the shadow device. The test then gives that GATT a
 * discoverable service holding the notifying characteristic and its configuration descriptor,
 * simulates a successful connection, and pushes one packet through the GATT callback. Main looper
 * idles between the steps let the binding, the discovery and the broadcasts run on the main
 * thread.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEGattAttributes;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An oximeter packet reaches OximeterDeviceControl as SpO2 and pulse: the control binds the
 * oximeter service, which connects, enables notifications on the oximeter characteristic and
 * broadcasts each packet as "SpO2|HR".
 */
@RunWith(RobolectricTestRunner.class)
public class DevOximeterServiceTest {

	/**
	 * Used both for control.init and for getRemoteDevice; they must match so the test finds the
	 * GATT the service opened on that shadow device.
	 */
	static final String ADDRESS = "00:11:22:33:AA:BB";

	@Test
	public void packetIsParsedIntoSpO2AndPulse() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothLEOximeterService service = Robolectric.setupService(BluetoothLEOximeterService.class);
		// Without this registration, the control's bindService for this component would not reach
		// the service built above.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLEOximeterService.class), service.onBind(null));

		OximeterDeviceControl control = new OximeterDeviceControl();
		control.init(app, "Oximeter", ADDRESS);
		// Runs the pending bind and connect so a GATT exists on the shadow device before the test
		// looks it up.
		shadowOf(Looper.getMainLooper()).idle();

		BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter().getRemoteDevice(ADDRESS);
		// get(0) assumes the service opened exactly one GATT; the list is empty if the idle above
		// did not run the connect.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService oximeter = new BluetoothGattService(
				UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(
				BluetoothLEOximeterService.UUID_OXIMETER_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(
				UUID.fromString(BLEGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE);
		ch.addDescriptor(ccc);
		oximeter.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(oximeter);

		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED);
		// Lets service discovery and the notification setup run after the simulated connect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(control.isConnected());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());

		// byte 1 > 0: valid packet; byte 3: pulse; byte 4: SpO2
		ch.setValue(new byte[] {(byte) 0x80, 5, 0, 72, 97});
		// Called directly on the service's callback as if the device had sent a notification.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		shadowOf(Looper.getMainLooper()).idle();

		// 97 is the byte at index 4 and 72 the byte at index 3 of the packet above.
		assertEquals(97, control.getSpO2());
		assertEquals(72, control.getHeartRate());
	}
}

package de.alsanor.framework.rungps.frameworks.heart_rate.ble2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.BluetoothLEHeartRateManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bluetooth LE sensors other than a chest strap, stored and connected through the heart rate
 * provider as the running app does: a cycling speed and cadence sensor gives speed and distance
 * for the configured wheel circumference, and cadence; a pulse oximeter gives SpO2, and its pulse
 * stands in for the heart rate while no strap sends one.
 */
@RunWith(RobolectricTestRunner.class)
public class DevBleSensorTest {
	static final UUID CCC = UUID.fromString(BLEGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
	HeartRateProvider hrp;
	BluetoothAdapter adapter;
	BluetoothGatt gatt;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Models.Start(null);
		BLESensorManager.setContext(app);
		BluetoothLEHeartRateManager.setContext(app);
		hrp = HeartRateProvider.GetInstance();
		hrp.SetConnectionParams(HeartRateProvider.HRM_TYPE_BLE);
	}

	@After
	public void tearDown() {
		hrp.Disconnect();
		hrp.Shutdown();
	}

	@Test
	public void cyclingSensorGivesSpeedDistanceAndCadence() throws Exception {
		RunGPSBase.getInstance().getConfiguration().setWheelCircumference(2000);
		BluetoothGattCharacteristic csc = connect("00:00:00:00:18:16", BLESensorManager.BLEDeviceType.speedAndCadence,
				"00001816-0000-1000-8000-00805f9b34fb", "00002a5b-0000-1000-8000-00805f9b34fb");

		// wheel and crank data: revolutions and event times in 1/1024 s; the first packet only
		// sets the counters
		cyclingData(csc, 1000, 1024, 500, 1000);
		// 2 wheel turns in 1 s, 1 crank turn in 683/1024 s
		cyclingData(csc, 1002, 2048, 501, 1683);
		waitFor(() -> hrp.GetSpeed() > 0);
		// 2 × 2 m in 1 s
		assertEquals(14.4, hrp.GetSpeed(), 1e-9);
		assertEquals(4.0, hrp.GetDistance(), 1e-9);
		assertEquals(90.0, hrp.GetCurrentCadence(), 0.1);
	}

	@Test
	public void oximeterPulseStandsInForTheHeartRate() throws Exception {
		BluetoothGattCharacteristic oximeter = connect("00:00:00:00:00:02", BLESensorManager.BLEDeviceType.oximeter,
				"49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-1E4D-4BD9-BA61-23C647249616");

		// byte 1 > 0: a valid reading; byte 3: pulse; byte 4: SpO2
		notify(oximeter, 0x80, 5, 0, 72, 97);
		waitFor(() -> hrp.GetCurrentSpO2() > 0);
		assertEquals(97, hrp.GetCurrentSpO2());
		assertEquals(72, hrp.GetCurrentHeartRate());
		// the next pulse is taken too
		notify(oximeter, 0x80, 5, 0, 80, 97);
		waitFor(() -> hrp.GetCurrentHeartRate() == 80);
		assertEquals(80, hrp.GetCurrentHeartRate());
	}

	/**
	 * Stores the sensor, lets the provider connect it on a worker thread as the app does, and
	 * answers with one service holding the notifying characteristic.
	 */
	BluetoothGattCharacteristic connect(String address, BLESensorManager.BLEDeviceType type, String service,
			String characteristic) throws Exception {
		BLEDeviceDescriptor d = new BLEDeviceDescriptor();
		d.setDeviceAddress(address);
		d.setDeviceName("Sensor");
		d.setDeviceType(type);
		hrp.addBLEDevice(d);
		new Thread(hrp::Connect).start();

		BluetoothDevice device = adapter.getRemoteDevice(address);
		waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService s = new BluetoothGattService(UUID.fromString(service),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE);
		c.addDescriptor(ccc);
		s.addCharacteristic(c);
		shadowOf(gatt).addDiscoverableService(s);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		waitFor(hrp::IsConnected);
		assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0], ccc.getValue()[0]);
		return c;
	}

	void notify(BluetoothGattCharacteristic c, int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			value[i] = (byte) bytes[i];
		c.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	void cyclingData(BluetoothGattCharacteristic c, int wheelTurns, int wheelTime, int crankTurns, int crankTime) {
		ByteBuffer b = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 0x03).putInt(wheelTurns).putShort((short) wheelTime).putShort((short) crankTurns)
				.putShort((short) crankTime);
		c.setValue(b.array());
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}
}

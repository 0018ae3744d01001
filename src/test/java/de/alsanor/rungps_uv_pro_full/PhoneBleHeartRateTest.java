/*
 * Drives the phone app under Robolectric against a simulated Bluetooth LE strap and checks the
 * same readings on several screens and in the stored training. The test prepares the adapter and
 * permissions, writes one sensor into the user profile, then walks the menus to connect.
 * connectStrap answers the app's GATT connection and keeps the gatt and measurement fields that
 * beat later uses to push heart rate notifications, so connectStrap must run before any beat call.
 * Every wait is a bounded poll of sleeping, stepping the host and rereading the screen.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A Bluetooth LE chest strap stored in the sensor list is connected from the sensor settings;
 * its battery level shows there, its heart rate on the recorder screen and, as a zone, on the
 * heart rate zones screen, and the rates and beat intervals it sends during a training are
 * stored with the training.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBleHeartRateTest {
	/**
	 * This is also the address written into the stored sensor entry, so the app connects to this
	 * same device.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	PhoneHost host = new PhoneHost();
	/**
	 * Set by connectStrap and used by beat to deliver notifications; it stays null until the app
	 * has connected.
	 */
	BluetoothGatt gatt;
	BluetoothGattCharacteristic measurement;

	@Test
	public void strapRateReachesScreensAndStoredTraining() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The feature, the permissions and an enabled adapter are all in place before
		// host.start(), so the app finds Bluetooth LE usable from launch.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = adapter.getRemoteDevice(ADDRESS);
		host.start();
		host.finishWizard();
		// stored when the strap was added in an earlier session
		UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		// The index 0 keys describe the one sensor the count announces; PhoneBleSensorTest shows
		// the sensor list writing these same keys.
		profile.SetExtendedParameter("ble2NumberOfSensors", "1");
		profile.SetExtendedParameter("ble2DeviceType0", "heartRate");
		profile.SetExtendedParameter("ble2DevicAddress0", ADDRESS);
		profile.SetExtendedParameter("ble2DeviceName0", "Strap 7");

		host.tapMenuButton();

		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");
		host.tap("connect");
		connectStrap(strap);
		// Polls at most 50 times at 100 ms, about five seconds, stepping the host until a
		// UVMessageBox appears after the connection.
		for (int i = 0; i < 50 && !(host.dialog() instanceof UVMessageBox); i++) {
			Thread.sleep(100);
			host.run(1);
		}
		host.screen();
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(672)));
		host.tapField("button1");
		// The name comes from ble2DeviceName0 and the 85 from the battery level value that
		// connectStrap sets.
		assertTrue(host.texts.toString(), host.texts.contains("1) Strap 7 (85%)"));
		// Confirms each remaining dialog until none is left.
		while (host.dialog() != null)
			host.tapField("button1");

		// flags 0x10: 8-bit rate, one beat interval follows
		beat(142, 420);
		// Up to 30 rounds of 100 ms, calling screen() each round so host.texts holds the latest
		// rendering before the check.
		for (int i = 0; i < 30 && !host.texts.contains("142"); i++) {
			Thread.sleep(100);
			host.run(1);
			host.screen();
		}
		assertTrue(host.texts.toString(), host.texts.contains("142"));
		host.tapBar("screenSelectButton");
		host.tap("userScreen_heartRateZones");
		// 142 of at most 180 bpm: 70 to 80 %, the fourth of the six zones
		assertTrue(host.texts.toString(), host.texts.contains("Aerobic"));

		// The centre key and button1 start a training; await blocks until its lap stopwatch runs,
		// so the beats that follow fall inside the training.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.tapField("button1");
		TrainingProfile training = RunGPSBase.getInstance().getTrainingProfile();
		host.await(() -> training.getLapStopWatch().IsRunning());
		// Sends 140, 141, 142 and 143 bpm, each with the 420 interval and 1.1 s apart; the last
		// one, 143, is the rate the stored protocol must end with.
		for (int rate = 140; rate < 144; rate++) {
			beat(rate, 420);
			Thread.sleep(1100);
			host.run(1);
		}
		// A second press of the centre key stops the training.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		File beats = new File(training.getTrainingDirFilePath(), TrainingProfile.HR_FILENAME);
		// the beats are written while the training stops; 420/1024 s is 410 ms
		host.await(() -> beats.exists() && FileUtils.readFile(beats.getPath()).contains(" 410"));

		// Loading into a new profile from the training directory checks what was written to disk,
		// not the live training object.
		TrainingProfile stored = new TrainingProfile();
		stored.Load(training.getTrainingDirFilePath());
		int lastRate = 0;
		// Keeps the heart rate of the last NoPosition entry; lastRate stays 0, and the check
		// fails, if there is none.
		for (TrainingEntry e : stored.getTrainingProtocol())
			if (e.type == TrainingEntryType.NoPosition) lastRate = e.heartRate;
		assertEquals(143, lastRate);
		assertTrue(FileUtils.readFile(beats.getPath()), FileUtils.readFile(beats.getPath()).contains(" 410"));
	}

	/** Answers the app's connection with the heart rate and battery services, as a strap does. */
	void connectStrap(BluetoothDevice strap) throws Exception {
		// Waits up to 100 × 100 ms for the app to open a GATT to the strap; if it never does,
		// get(0) throws.
		for (int i = 0; i < 100 && shadowOf(strap).getBluetoothGatts().isEmpty(); i++)
			Thread.sleep(100);
		gatt = shadowOf(strap).getBluetoothGatts().get(0);
		BluetoothGattService heartRate = new BluetoothGattService(
				UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The standard Bluetooth heart rate measurement characteristic, notify only; its 0x2902
		// client configuration descriptor is the one a client writes to turn notifications on.
		measurement = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		measurement.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		heartRate.addCharacteristic(measurement);
		BluetoothGattService battery = new BluetoothGattService(
				UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		// A single byte, 85, which the sensor list shows as the battery percent.
		level.setValue(new byte[] {85});
		battery.addCharacteristic(level);
		shadowOf(gatt).addDiscoverableService(heartRate);
		shadowOf(gatt).addDiscoverableService(battery);
		// Both services are registered before the connected state is reported, so they are already
		// there for any discovery the app starts on connecting.
		shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	void beat(int rate, int interval) {
		// Flags 0x10, the rate in one byte, then the interval in 1/1024 s, little-endian: 420
		// gives 0xA4 then 0x01. A rate above 255 would wrap.
		measurement.setValue(new byte[] {0x10, (byte) rate, (byte) interval, (byte) (interval >> 8)});
		// Calls the app's own GATT callback directly, as a notification from the strap would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
	}
}

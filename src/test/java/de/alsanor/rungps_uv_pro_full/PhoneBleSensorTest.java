/*
 * Walks the sensor settings under Robolectric through an empty Bluetooth LE scan, then a scan that
 * reports one named device, then adding that device and deleting it. Each step checks both the
 * list on screen and the sensor entries stored in the user profile. No device is reported for the
 * first scan, so it ends with the nothing-found message. The second scan's result is pushed in by
 * calling the adapter's registered scan callback directly.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Adding a Bluetooth LE sensor from the sensor settings: a scan that finds nothing says so, a
 * scan lists the strap in range, adding it stores it, and deleting it drops it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBleSensorTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void scanListsTheStrapAddingStoresItDeletingDropsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");

		// host.run(5) lets the scan end with no result, so the message Trans.t(823) appears with
		// $t replaced by the technology name.
		host.tap("addBLEDevice");
		host.run(5);
		host.screen();
		assertTrue(host.texts.toString(), String.join(" ", host.texts)
				.contains(Trans.t(823).replace("$t", "Bluetooth Smart")));
		host.tapField("button1");

		host.tap("addBLEDevice");
		BluetoothDevice strap = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(strap).setName("Strap 7");
		// Reports the strap with a signal of -60 dBm and an empty scan record to the single
		// registered scan callback.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(strap, -60, new byte[0]);
		host.run(3);
		host.screen();
		assertTrue(host.texts.toString(), host.texts.contains("Strap 7"));
		// The list entry's key is the name, a colon, then the address with each colon written as
		// &colon;.
		host.tap("Strap 7:00&colon;11&colon;22&colon;33&colon;44&colon;55");
		host.tapField("button1");
		assertTrue(host.texts.toString(), host.texts.contains("1) Strap 7"));
		UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		// Adding the strap writes a count of 1 and index 0 keys for its address and type.
		assertEquals("1", profile.GetExtendedParameter("ble2NumberOfSensors", null));
		assertEquals("00:11:22:33:44:55", profile.GetExtendedParameter("ble2DevicAddress0", null));
		assertEquals("heartRate", profile.GetExtendedParameter("ble2DeviceType0", null));

		host.tap("bledev_00:11:22:33:44:55_heartRate");
		host.tap("deleteBLEDevice");
		host.tapField("button1");
		assertFalse(host.texts.toString(), host.texts.contains("1) Strap 7"));
		// The count drops to 0 once the delete is confirmed.
		assertEquals("0", profile.GetExtendedParameter("ble2NumberOfSensors", null));
	}
}

/*
 * Makes the watch see one bonded Bluetooth device, then opens the watch settings and picks that
 * device in the selector that a settings row starts. Afterwards it reads the heart-rate provider.
 * Robolectric only records each activity start request, so the test takes each one from the queue
 * and builds the activity by hand.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.rungps.wear_core.dialogs.BluetoothDeviceSelectorActivity;
import de.alsanor.rungps.wear_core.dialogs.SettingsActivity;

/**
 * The watch's Bluetooth sensor choice: a paired device tapped in the list becomes the heart-rate
 * sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class WearBleSensorTest {
	WatchHost watch = new WatchHost();

	@Test
	public void pairedDeviceChosenBecomesTheHeartRateSensor() throws Exception {
		// The package manager reports Bluetooth LE, and the bonded set holds only the belt. The
		// selector list therefore has a single row, at position 0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice belt = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(belt).setName("HR belt");
		shadowOf(adapter).setBondedDevices(Collections.singleton(belt));
		watch.start();

		watch.tap(R.id.menuButton);
		ShadowActivity.IntentForResult request = shadowOf(watch.main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent)
				.setup().get();
		// Row 8 is the row whose tap starts BluetoothDeviceSelectorActivity for a result.
		WatchHost.clickRow(settings, 8);
		ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
		BluetoothDeviceSelectorActivity selector = Robolectric.buildActivity(
				BluetoothDeviceSelectorActivity.class, choose.intent).setup().get();
		WatchHost.clickRow(selector, 0);
		// The selector's result is never handed back to the settings activity. The checks below
		// therefore show a choice stored by the selector's own row tap.
		watch.run(1000);
		assertTrue(selector.isFinishing());

		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		assertTrue(hrp.isBLEHRM());
		// Exactly one device is listed, and its address is the bonded belt's.
		BLEDeviceDescriptor[] devices = hrp.listBLEDevices();
		assertEquals(1, devices.length);
		assertEquals("00:11:22:33:44:55", devices[0].getDeviceAddress());
	}
}

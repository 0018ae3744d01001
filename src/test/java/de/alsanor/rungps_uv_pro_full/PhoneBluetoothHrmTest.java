package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A paired Polar Bluetooth chest strap: chosen as sensor type and connected from the sensor
 * settings, the frames it sends over the serial link, which may arrive in parts, give the heart
 * rate on the recorder screen and the strap's battery level.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBluetoothHrmTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void polarFramesGiveTheHeartRate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = adapter.getRemoteDevice("00:22:D0:01:02:03");
		shadowOf(strap).setName("Polar iWL");
		shadowOf(adapter).setBondedDevices(Set.of(strap));
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");
		host.tap("hrmTypeSelect");
		host.tap(HeartRateProvider.HRM_TYPE_POLAR);
		host.tapField("button1");
		host.tap("connect");
		for (int i = 0; i < 50 && !(host.dialog() instanceof UVMessageBox); i++) {
			Thread.sleep(100);
			host.run(1);
		}
		host.screen();
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(672)));
		while (host.dialog() != null)
			host.tapField("button1");

		// start, length, check, sequence, status (contact, battery bits 11), rate 138, one beat
		// interval of 420 ms, an empty one; the link hands it on in two parts
		OutputStream link = shadowOf(socket()).getInputStreamFeeder();
		link.write(new byte[] {(byte) 0xFE, 8, (byte) 0xF7, 0, (byte) 0xF1});
		link.flush();
		Thread.sleep(300);
		link.write(new byte[] {(byte) 138, 0x01, (byte) 0xA4, 0, 0});
		link.flush();
		for (int i = 0; i < 30 && !host.texts.contains("138"); i++) {
			Thread.sleep(100);
			host.run(1);
			host.screen();
		}
		assertTrue(host.texts.toString(), host.texts.contains("138"));
		assertEquals(100, RunGPSBase.getInstance().GetHeartRateProvider().GetBatteryPercent());
	}

	/** The socket the app opened to the strap. */
	static BluetoothSocket socket() throws Exception {
		Field connector = HeartRateProvider.class.getDeclaredField("serialConnector");
		connector.setAccessible(true);
		Object serial = connector.get(RunGPSBase.getInstance().GetHeartRateProvider());
		Field bs = serial.getClass().getDeclaredField("bs");
		bs.setAccessible(true);
		return (BluetoothSocket) bs.get(serial);
	}
}

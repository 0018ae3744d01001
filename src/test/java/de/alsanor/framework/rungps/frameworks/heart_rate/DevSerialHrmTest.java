/*
 * Each test pairs a fake strap on the shadow Bluetooth adapter, starts the models and connects the
 * shared HeartRateProvider in the given mode. It then writes bytes into the input side of the
 * socket the provider opened. The values appear some time after the write, so the test polls for
 * the heart rate before checking the rest, some of which land in the air pressure and temperature
 * providers.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate;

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

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.temperature.TemperatureProvider;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paired Bluetooth chest straps on the serial link, connected by the heart rate provider: a
 * Zephyr HxM frame gives heart rate, battery, distance and speed; a FRWD sentence gives heart
 * rate, barometric altitude, air pressure and temperature.
 */
@RunWith(RobolectricTestRunner.class)
public class DevSerialHrmTest {
	HeartRateProvider hrp;

	@After
	public void tearDown() {
		// The provider comes from GetInstance, so it is stopped here to keep one test's connection
		// from carrying into the next.
		hrp.Disconnect();
		hrp.Shutdown();
	}

	@Test
	public void zephyrFrameGivesRateBatteryDistanceAndSpeed() throws Exception {
		OutputStream link = connect(HeartRateProvider.HRM_TYPE_ZEPHYR, "HXM012345");
		// The payload is all zeros except the bytes set below; the three bytes before it end in
		// 55, its length, and two bytes follow it.
		byte[] payload = new byte[55];
		payload[8] = 80;		// battery %
		// 150 does not fit a signed byte, so it is stored as -106 and has to be read unsigned to
		// give 150.
		payload[9] = (byte) 150;	// heart rate
		payload[47] = 32;		// distance, 1/16 m
		payload[50] = 1;		// speed, 256 steps of 0.0140625
		link.write(new byte[] {0x02, 0x26, 55});
		link.write(payload);
		link.write(new byte[] {0, 0x03});
		link.flush();

		waitFor(() -> hrp.GetCurrentHeartRate() == 150);
		assertEquals(150, hrp.GetCurrentHeartRate());
		assertEquals(80, hrp.GetBatteryPercent());
		assertEquals(2.0, hrp.GetDistance(), 1e-9);
		// Taking byte 50 as the high byte gives 256 steps, and 256 × 0.0140625 = 3.6; the distance
		// is 32 / 16 = 2.0 m.
		assertEquals(3.6, hrp.GetSpeed(), 1e-9);
	}

	@Test
	public void frwdSentenceGivesRateAltitudePressureAndTemperature() throws Exception {
		OutputStream link = connect(HeartRateProvider.HRM_TYPE_FRWD, "FRWD_B100");
		// after 12 characters of header the fields follow, each character sent doubled
		StringBuilder fields = new StringBuilder("0".repeat(81));
		// The heart rate 145 fills the first three characters; "+00512" must read as altitude 512,
		// "101325" as pressure 1013.25 and "+215" as temperature 21.5.
		fields.replace(0, 3, "145").replace(39, 45, "+00512").replace(62, 68, "101325").replace(68, 72, "+215");
		StringBuilder sentence = new StringBuilder("FRWD,B100,00");
		for (char c : fields.toString().toCharArray())
			sentence.append((char) (c * 2));
		link.write((sentence + "\n").getBytes(StandardCharsets.ISO_8859_1));
		link.flush();

		waitFor(() -> hrp.GetCurrentHeartRate() == 145);
		assertEquals(145, hrp.GetCurrentHeartRate());
		assertEquals(512.0, AirPressureProvider.GetInstance().GetCurrentBarometricAltitude(), 1e-9);
		assertEquals(1013.25, AirPressureProvider.GetInstance().GetCurrentAirPressure(), 1e-3);
		assertEquals(21.5, TemperatureProvider.GetInstance().GetCurrentTemperature(), 1e-3);
	}

	/** Pairs the strap, connects the provider to it and returns what the strap sends on. */
	OutputStream connect(String type, String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice strap = adapter.getRemoteDevice("00:07:80:01:02:03");
		shadowOf(strap).setName(name);
		shadowOf(adapter).setBondedDevices(Set.of(strap));
		Models.Start(null);
		hrp = HeartRateProvider.GetInstance();
		hrp.SetConnectionParams(type);
		assertTrue(hrp.Connect());
		// The socket sits in the serial connector's private field bs, read by reflection to reach
		// the shadow socket's input stream feeder.
		Field bs = hrp.serialConnector.getClass().getDeclaredField("bs");
		bs.setAccessible(true);
		return shadowOf((BluetoothSocket) bs.get(hrp.serialConnector)).getInputStreamFeeder();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for up to 10 s and returns either way; on timeout the assertion after
		// the call reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}
}

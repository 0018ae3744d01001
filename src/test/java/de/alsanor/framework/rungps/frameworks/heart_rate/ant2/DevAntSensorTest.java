/*
 * Drives the HeartRateProvider singleton with ANT+ devices registered on the AntRadio test radio.
 * setUp starts the models, gives the application context to ANT2SensorManager and selects the ANT+
 * connection type. Each test registers a radio device, stores a descriptor with the same device
 * number, connects, and then sends more readings. The provider picks readings up on its own loop,
 * so each test polls with waitFor before it asserts. tearDown disconnects and shuts down the
 * provider and clears the radio, so neither device nor connection carries into the next test.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pccbase.AntRadio;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ANT+ sensors stored by the user reach the heart rate provider: it connects them through
 * ANT2SensorManager and their drivers, and its loop takes over what the sensors send.
 */
@RunWith(RobolectricTestRunner.class)
public class DevAntSensorTest {

	/**
	 * The singleton returned by GetInstance, so its state outlives a test; tearDown must
	 * disconnect and shut it down.
	 */
	HeartRateProvider hrp;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Models.Start(null);
		ANT2SensorManager.setContext(app);
		hrp = HeartRateProvider.GetInstance();
		hrp.SetConnectionParams(HeartRateProvider.HRM_TYPE_ANT_PLUS);
	}

	@After
	public void tearDown() {
		hrp.Disconnect();
		hrp.Shutdown();
		AntRadio.clear();
	}

	/**
	 * The address is the ANT device number as text and must equal the number given to
	 * AntRadio.addDevice, as "4711" pairs with device 4711, or the provider finds no matching
	 * radio device.
	 */
	void addSensor(ANT2SensorManager.ANTDeviceType type, String number) {
		ANTDeviceDescriptor dev = new ANTDeviceDescriptor();
		dev.setDeviceType(type);
		dev.setDeviceAddress(number);
		dev.setDeviceName("Sensor " + number);
		hrp.addANTDevice(dev);
	}

	/**
	 * Checks every 100 ms for up to 20 s and returns quietly on timeout, so the assertion that
	 * follows reports the failure.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}

	@Test
	public void strapHeartRateAndBeatsReachProvider() throws Exception {
		AntRadio.Device strap = AntRadio.addDevice(DeviceType.HEARTRATE, 4711, "HRM 4711");
		// Sent before Connect; the later check for exactly two timestamps shows this beat is not
		// among those the provider collects.
		strap.heartBeat(120, 500);
		addSensor(ANT2SensorManager.ANTDeviceType.heartRate, "4711");

		assertTrue(hrp.Connect());
		strap.heartBeat(142, 420);
		strap.heartBeat(143, 418);

		// Waits for 143, the last reading, because 142 may still be current when the loop has seen
		// only the first beat.
		waitFor(() -> hrp.GetCurrentHeartRate() == 143);
		assertEquals(143, hrp.GetCurrentHeartRate());
		Vector<Long> beats = hrp.GetAndResetHeartBeatTimestamps();
		assertEquals(2, beats.size());
		// The gap between the two collected timestamps equals the 418 passed with the second beat.
		assertEquals(418L, beats.get(1) - beats.get(0));
	}

	@Test
	public void speedDistanceAndCadenceFromWheelAndCrank() throws Exception {
		RunGPSBase.getInstance().getConfiguration().setWheelCircumference(2000);
		AntRadio.Device bike = AntRadio.addDevice(DeviceType.BIKE_SPDCAD, 815, "SpdCad 815");
		// Counter values set before connecting; the expected 4 m distance shows these 7 turns are
		// not counted.
		bike.wheelTurns(7, 500);
		bike.crankTurns(1, 700);
		addSensor(ANT2SensorManager.ANTDeviceType.speedAndCadence, "815");

		assertTrue(hrp.Connect());
		// 2 turns of a 2 m wheel in 1 s: 4 m, 14.4 km/h; 3 crank turns in 2 s: 90 rpm
		bike.wheelTurns(2, 1000);
		bike.crankTurns(3, 2000);

		// Waits on both values, since wheel and crank readings may arrive on separate passes of
		// the provider loop.
		waitFor(() -> hrp.GetCurrentCadence() > 0 && hrp.GetSpeed() > 0);
		assertEquals(14.4, hrp.GetSpeed(), 1e-9);
		assertEquals(4.0, hrp.GetDistance(), 1e-9);
		assertEquals(90.0, hrp.GetCurrentCadence(), 1e-9);
	}
}

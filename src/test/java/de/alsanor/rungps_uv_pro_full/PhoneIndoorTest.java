package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Indoor tracking from the GPS dialog, which also shows the phone's battery level: during a
 * training the steps the phone's accelerometer detects give the cadence on the recorder screen
 * and add up to its distance, one step length (0.75 m when walking) each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneIndoorTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void stepsGiveTheIndoorCadenceAndDistance() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		host.start();
		host.finishWizard();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100));

		host.tapMenuButton();

		host.tap("gpsDialog");
		assertTrue(host.texts.toString(), host.texts.contains("37"));
		host.tapField("button1");
		assertEquals(Trans.t(924), host.texts.get(host.texts.size() - 1));
		host.tapField("button1");
		host.tapField("button2");
		// 100 steps before the start count for nothing
		for (int i = 0; i < 200; i++)
			accelerate(sensors, accelerometer, i);
		host.run(2);
		// the cadence counts the steps of the last 10 s
		Thread.sleep(10100);

		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.tapField("button1");
		// swings between 4 and 16 m/s² on each axis, a step each: first 2 steps a second
		for (int i = 0; i < 26; i++) {
			accelerate(sensors, accelerometer, i);
			Thread.sleep(250);
		}
		host.run(1);
		host.screen();
		int cadence = Integer.parseInt(host.texts.get(host.texts.indexOf(Trans.t(652)) + 2));
		assertTrue(host.texts.toString(), cadence > 90 && cadence <= 120);
		// then as fast as the sensor reports, 400 steps in all
		for (int i = 26; i < 802; i++)
			accelerate(sensors, accelerometer, i);
		host.run(2);
		host.screen();
		// 400 × 0.75 m
		assertTrue(host.texts.toString(), host.texts.contains("0.30"));
	}

	static void accelerate(SensorManager sensors, Sensor accelerometer, int i) {
		float a = i % 2 == 0 ? 4f : 16f;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {a, a, a}).setTimestamp(i * 250_000_000L).build());
	}
}

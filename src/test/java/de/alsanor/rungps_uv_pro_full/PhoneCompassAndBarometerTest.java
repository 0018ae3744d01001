package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's own sensors on their info buttons while the GPS is on: the compass rose of the
 * navigator screen turns with the magnetic heading, and the sensors screen shows the altitude
 * from the barometer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneCompassAndBarometerTest {
	PhoneHost host = new PhoneHost();
	SensorManager sensors;

	@Test
	public void headingTurnsTheRoseAndPressureGivesTheAltitude() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		for (Sensor s : List.of(accelerometer, magnetometer, barometer))
			shadowOf(sensors).addSensor(s);
		host.start();
		host.finishWizard();
		host.tapBar("screenSelectButton");
		host.tap("userScreen_navigator");
		float[] north = northLabel();

		// lying flat, the field's horizontal part along -x: the phone's top points east
		for (int i = 0; i < 12; i++) {
			send(accelerometer, 0f, 0f, 9.81f);
			send(magnetometer, -20f, 0f, -40f);
		}
		float[] east = northLabel();
		for (int i = 0; i < 50 && east[1] == north[1]; i++) {
			Thread.sleep(200);
			host.run(1);
			east = northLabel();
		}
		// a quarter turn: the label moves from below the rose's centre to its right
		assertTrue(east[0] > north[0]);
		assertEquals(east[0] - north[0], north[1] - east[1], 2);

		// 1000 hPa: 110.9 m above standard sea level pressure
		send(barometer, 1000f);
		host.tapBar("screenSelectButton");
		host.tapField("button1");
		for (int i = 0; i < 10 && !host.texts.contains("Sensors"); i++)
			host.tapField("downButton");
		UVGuiObject row = PhoneHost.find(host.dialog(), "userScreen_sensors", new IdentityHashMap<>());
		host.tapAt(row.getX() + row.getWidth() / 4, row.getY() + row.getHeight() / 2);
		int at = host.texts.indexOf("Barometric altitude");
		assertEquals(host.texts.toString(), "110", host.texts.get(at + 2));
	}

	void send(Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).setTimestamp(System.nanoTime()).build());
	}

	/** Where the heading display draws its "N". */
	float[] northLabel() {
		View decor = host.activity.get().getWindow().getDecorView();
		float[] at = new float[2];
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if ("N".equals(text)) {
					at[0] = x;
					at[1] = y;
				}
				super.drawText(text, x, y, paint);
			}
		});
		return at;
	}
}

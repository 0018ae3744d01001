/*
 * Registers a fake heart-rate sensor with Robolectric's SensorManager, starts the watch and pushes
 * readings through the shadow. Each reading is then read back from the view the pager tagged with
 * Point(3, 0). The second reading checks that the listener stays registered after its first event.
 * runUntil advances the watch until the text reads 140 instead of assuming the view updates at
 * once.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The watch's own heart-rate sensor: its readings show on the heart-rate info page.
 */
@RunWith(RobolectricTestRunner.class)
public class WearHeartRateTest {
	WatchHost watch = new WatchHost();

	@Test
	public void sensorReadingShowsOnTheInfoPage() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before watch.start(), so it is already present when the watch app
		// starts.
		Sensor hr = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
		shadowOf(sm).addSensor(hr);
		watch.start();
		// settings(2) is the same call that WearLocalTrainingTest follows with an assertion of
		// outdoor mode.
		watch.settings(2);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(hr)
				.setValues(new float[] { 133f }).setTimestamp(1).build());

		// The third info page: average heart rate, heart rate, zone.
		for (int page = 0; page < 3; page++) watch.swipeLeft();
		// Pages are found by their Point tag (column, row). Three swipes left from column 0 reach
		// column 3, row 0.
		View page = ((ViewGroup) watch.main.findViewById(R.id.pager)).findViewWithTag(new Point(3, 0));
		TextView value = page.findViewById(R.id.infoValue2TextView);
		assertEquals("133", value.getText().toString());

		// the sensor stays registered after its first reading
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(hr)
				.setValues(new float[] { 140f }).setTimestamp(2).build());
		watch.runUntil(() -> "140".equals(value.getText().toString()));
		assertEquals("140", value.getText().toString());
	}
}

/*
 * Adds a fake accelerometer and magnetometer, switches to swimming and starts a training, which
 * must report the sport "swimming". It then simulates 20 seconds of a level watch whose magnetic y
 * component flips from +30 to −30 after second 8. That single turn must add exactly one configured
 * lane length to the distance and exactly one lap.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/**
 * The watch's indoor swimming mode: a turn at the end of the lane, seen by the compass, adds one
 * lane length and a lap.
 */
@RunWith(RobolectricTestRunner.class)
public class WearSwimmingTest {
	WatchHost watch = new WatchHost();

	@Test
	public void turnAddsALaneAndALap() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		watch.start();
		watch.settings(3);
		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		assertEquals("swimming", tp.sport);
		int laps = tp.getLaps().size();

		// The watch lies flat; 8 s heading north, then south after the turn.
		for (int s = 0; s < 20; s++) {
			// Seconds 0–7 give +30 on the y axis and seconds 8–19 give −30. The horizontal field
			// reverses, a 180° heading change.
			float north = s < 8 ? 30f : -30f;
			// Twelve paired readings per simulated second. Each magnetometer value has a matching
			// gravity vector of 9.8 on z, meaning face up and level.
			for (int e = 0; e < 12; e++) {
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
						.setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(s).build());
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
						.setValues(new float[] { 0f, north, -30f }).setTimestamp(s).build());
			}
			// Advances watch time one second per batch of readings.
			watch.run(1000);
		}

		// A distance of one lane length means the turn was counted once and nothing else was
		// added.
		assertEquals(RunGPSBase.getInstance().getConfiguration().getSwimLaneLength(), tp.trainingDistance, 0.01);
		assertEquals(laps + 1, tp.getLaps().size());
	}
}

/*
 * Adds a fake accelerometer before the watch starts, switches to pedometer mode and starts a
 * training. It then feeds 20 wrist swings and compares the step counter with the distance. The
 * distance must equal steps times the configured walking step length, within 0.01. Steps must also
 * exceed 10, so a zero count cannot pass as 0 × length = 0.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

/**
 * The watch's indoor pedometer mode: steps counted from the accelerometer make the training's
 * distance, one step length each.
 */
@RunWith(RobolectricTestRunner.class)
public class WearPedometerTest {
	WatchHost watch = new WatchHost();

	@Test
	public void stepsMakeTheDistance() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		watch.start();
		watch.settings(4);
		assertEquals(TrackingModeWear.Mode.indoorPedometer, TrackingModeWear.getInstance().get());
		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();

		// The wrist swings up and down twice a second.
		for (int step = 0; step < 20; step++) {
			// Each step sends a high then a low reading on all three axes. The magnitudes are
			// about 24 and 7 m/s², above and below gravity's 9.8.
			for (float g : new float[] { 14f, 4f })
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
						.setValues(new float[] { g, g, g }).setTimestamp(step).build());
			// 500 ms per step gives two steps a second, 10 s of watch time in all.
			watch.run(500);
		}
		// One more second of watch time so the app can process the last events before the counters
		// are read.
		watch.run(1000);

		int steps = RunGPSBase.getInstance().getCompassAndPedometer().getNumberOfSteps();
		assertTrue(steps > 10);
		double stepLength = RunGPSBase.getInstance().getConfiguration().getStepLengthWalking();
		assertEquals(steps * stepLength, tp.trainingDistance, 0.01);
	}
}

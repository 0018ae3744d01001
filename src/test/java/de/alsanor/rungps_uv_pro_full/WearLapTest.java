/*
 * Starts a training on the watch alone and taps split. The watch clock then runs one second, and
 * the lap list must have grown by exactly one.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/**
 * The split button of a training on the watch alone starts a new lap.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLapTest {
	WatchHost watch = new WatchHost();

	@Test
	public void splitStartsANewLap() throws Exception {
		watch.start();
		watch.settings(2);
		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// The count is read after start, so the test does not depend on how many laps starting
		// itself creates.
		int laps = tp.getLaps().size();
		watch.tap(R.id.splitButton);
		watch.run(1000);

		assertEquals(laps + 1, tp.getLaps().size());
	}
}

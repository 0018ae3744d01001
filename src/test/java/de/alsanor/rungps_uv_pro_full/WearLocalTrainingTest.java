/*
 * Drives one local training end to end through WatchHost, then checks it three ways. The data.gpb
 * file in its folder must be non-empty. Trainings.Find(null, null) must return exactly this one
 * training, matched by folder path. Its reloaded distance must match the live one within 0.01. The
 * distance must also exceed 200, so the comparison is not made on an empty track.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

/**
 * A training recorded on the watch alone: outdoor mode from the settings menu, the start button,
 * GPS fixes, the start button again; the training is stored in the watch's training folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLocalTrainingTest {
	WatchHost watch = new WatchHost();

	@Test
	public void trainingStartedGivenFixesAndStoppedIsStored() throws Exception {
		watch.start();
		watch.settings(2);
		assertEquals(TrackingModeWear.Mode.outdoor, TrackingModeWear.getInstance().get());

		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		assertTrue(tp.getLapStopWatch().IsRunning());
		watch.walk();
		watch.tap(R.id.startButton);
		// The second tap stops the training. runUntil waits for the stopwatch to halt rather than
		// expecting it to stop within the tap.
		watch.runUntil(() -> !tp.getLapStopWatch().IsRunning());

		File dir = new File(tp.getTrainingDirFilePath());
		assertTrue(new File(dir, "data.gpb").length() > 0);
		Vector<TrainingProfile> stored = Trainings.Find(null, null);
		assertEquals(1, stored.size());
		assertEquals(dir.getPath(), stored.get(0).getTrainingDirFilePath());
		assertTrue(tp.trainingDistance > 200);
		// Compares the in-memory distance with the value the stored profile loaded back, within
		// 0.01.
		assertEquals(tp.trainingDistance, stored.get(0).trainingDistanceLoadedFromXml, 0.01);
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/**
 * A training recorded on the watch goes to the phone when the watch returns to remote mode: the
 * phone's TheWearableListenerService expands it into the phone's training log and confirms, and
 * the watch then deletes its copy. Phone and watch share one data folder in this host, so the
 * phone's copy is the folder the watch deletes; the watch deletes only on the phone's
 * confirmation, which the phone sends only for a training it expanded with its data.gpb.
 */
@RunWith(RobolectricTestRunner.class)
public class WearTrainingSyncTest {
	WatchHost watch = new WatchHost();

	@Test
	public void syncedWatchTrainingReachesThePhoneAndLeavesTheWatch() throws Exception {
		watch.start();
		watch.settings(2);
		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		watch.walk();
		watch.tap(R.id.startButton);
		watch.runUntil(() -> !tp.getLapStopWatch().IsRunning());
		File dir = new File(tp.getTrainingDirFilePath());
		assertTrue(new File(dir, "data.gpb").exists());

		// A new training, so that the recorded one may go; then remote mode, which syncs.
		watch.settings(6);
		watch.runUntil(() -> RunGPSBase.getInstance().getTrainingProfile() != tp);
		watch.settings(1);
		watch.runUntil(() -> !dir.exists());

		assertFalse(dir.exists());
		assertEquals(Trans.t(934).replace("$n", "1"), ShadowToast.getTextOfLatestToast());
	}
}

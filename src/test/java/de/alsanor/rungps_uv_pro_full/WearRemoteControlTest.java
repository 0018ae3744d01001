package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

/**
 * The watch as a remote control: it starts the phone app, and its start and split buttons start,
 * split and stop the phone's training.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WearRemoteControlTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void startSplitAndStopOnTheWatchRunThePhoneTraining() throws Exception {
		watch.start();
		assertEquals(TrackingModeWear.Mode.remoteControl, TrackingModeWear.getInstance().get());
		// The watch asks for the phone app, and the phone's host launches it.
		watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TrainerUV.class.getName(), launch.getComponent().getClassName());
		phone.start();
		phone.finishWizard();
		assertFalse(phone.texts.contains("Stop"));

		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		watch.runUntil(() -> tp.getLapStopWatch().IsRunning());
		phone.screen();
		assertTrue(phone.texts.toString(), phone.texts.contains("Stop"));

		int laps = tp.getLaps().size();
		watch.tap(R.id.splitButton);
		watch.runUntil(() -> tp.getLaps().size() > laps);
		assertEquals(laps + 1, tp.getLaps().size());

		// The phone's next data tell the watch that the training runs, so this is a stop.
		watch.run(2000);
		watch.tap(R.id.startButton);
		watch.runUntil(() -> !tp.getLapStopWatch().IsRunning());
		phone.screen();
		assertFalse(phone.texts.contains("Stop"));
	}
}

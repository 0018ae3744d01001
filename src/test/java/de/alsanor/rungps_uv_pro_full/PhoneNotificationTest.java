/*
 * Works the recording through the service's notification instead of the control bar. Action 0
 * starts and later stops the training, and action 1 splits a lap; the titles of the actions must
 * follow the state. Each tap sends the action's PendingIntent and runs the host once so the
 * broadcast is handled. After the stop and the closing worker, training.xml must hold one lap and
 * 200 m.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneNotificationTest {

	static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call looks the notification up again in Robolectric's shadow NotificationManager,
		// so the titles checked are those of the latest post.
		return shadowOf(nm).getNotification(496);
	}

	/** Taps an action of the service's notification: its broadcast reaches the app's receiver. */
	static void tap(PhoneRecording r, int action) throws Exception {
		notification().actions[action].actionIntent.send();
		r.host.run(1);
	}

	@Test
	public void theNotificationActionsStartSplitAndStop() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		assertEquals("Start", notification().actions[0].title);

		tap(r, 0);
		assertTrue(PhoneRecording.training().getLapStopWatch().IsRunning());
		assertEquals("Stop", notification().actions[0].title);
		r.run(1, 10);
		// The second action is checked only after moving fixes have arrived.
		assertEquals("Split", notification().actions[1].title);
		tap(r, 1);
		r.run(11, 20);
		tap(r, 0);
		r.waitForWorker();

		assertFalse(PhoneRecording.training().getLapStopWatch().IsRunning());
		assertEquals("Start", notification().actions[0].title);
		File dir = new File(PhoneRecording.training().getTrainingDirFilePath());
		assertEquals("1", PhoneRecording.xml(dir, "numberOfLaps"));
		// From the fix at 50° before the start to step 20 is 20 steps of 10 m, which gives 200 m
		// within 0.5 m.
		assertEquals(200, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0.5);
	}
}

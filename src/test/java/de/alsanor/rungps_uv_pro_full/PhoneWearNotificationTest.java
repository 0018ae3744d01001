/*
 * Switches on wear notifications in the phone's settings and starts a training from the control
 * bar. It waits until notification 1 offers Stop as its first action, sends that action and waits
 * for the lap stopwatch to halt. Both waits poll by sleeping on the test thread and running the
 * host one step, so work done off the main looper gets its time.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/**
 * The phone's wear notification, switched on in the Android Wear settings: its Stop action stops
 * the phone's training.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWearNotificationTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void notificationStopActionStopsThePhoneTraining() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("androidWearConfigDialog");
		host.tapField("useNotificationsCheckbox");
		host.key(KeyEvent.KEYCODE_BACK);
		// Leaving the dialog with Back is enough for the checkbox to be in the configuration.
		assertTrue(RunGPSBase.getInstance().getConfiguration().getUseAndroidWearNotifications());

		// The control bar's start button, then "Training start" at once in the delay dialog.
		host.tapBar("startStopButton");
		host.tapField("button1");
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		// The test counts a running lap stopwatch as a running training, both here and after Stop.
		assertTrue(tp.getLapStopWatch().IsRunning());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is refreshed every 5 s (the setting's default) of the phone's clock.
		for (int i = 0; i < 100 && !"Stop".equals(shadowOf(nm).getNotification(1).actions[0].title); i++) {
			Thread.sleep(100);
			host.run(1);
		}
		Notification n = shadowOf(nm).getNotification(1);
		Notification.Action stop = n.actions[0];
		assertEquals("Stop", stop.title.toString());
		// Sending the action's PendingIntent acts as a tap on it. Its effect is awaited by the
		// loop below, for up to 100 rounds of 20 ms.
		stop.actionIntent.send();
		for (int i = 0; i < 100 && tp.getLapStopWatch().IsRunning(); i++) {
			Thread.sleep(20);
			host.run(1);
		}

		assertFalse(tp.getLapStopWatch().IsRunning());
		host.screen();
		// Once the screen has been taken, the phone no longer offers Stop among its texts.
		assertFalse(host.texts.contains("Stop"));
	}
}

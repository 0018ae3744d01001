package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

/**
 * The watch's own notification follows the phone's data: with "training information on the
 * notification" switched on in the phone's Android Wear settings, it shows the phone training's
 * time and distance, also after data items that carry no settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WearNotificationTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void notificationShowsThePhoneTrainingTimeAndDistanceAfterDataItems() throws Exception {
		watch.start();
		watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		phone.start();
		phone.finishWizard();
		phone.tapMenuButton();
		phone.tap("configurationDialog");
		phone.tap("androidWearConfigDialog");
		phone.tapField("doAndroidWearNotificationUpdatesCheckbox");
		phone.key(KeyEvent.KEYCODE_BACK);
		// Configuration, then data items several times.
		watch.run(5000);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		watch.runUntil(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertNotNull(n);
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertEquals(FormatUtils.FormatTimeStopWatch(0) + " " + FormatUtils.FormatDistance(0) + " "
				+ FormatUtils.DistanceUnit(), text);
		assertTrue(n.contentIntent.isActivity());
	}
}

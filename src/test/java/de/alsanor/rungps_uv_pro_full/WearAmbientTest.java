package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;


/**
 * Ambient mode of the watch, when the phone's Android Wear settings do not keep the watch screen
 * on: with the screen off the start page drops its background, and an alarm every 2 s brings the
 * watch activity back to refresh its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WearAmbientTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void screenOffEntersAmbientAndAlarmsRefresh() throws Exception {
		phone.start();
		phone.finishWizard();
		phone.tapMenuButton();
		phone.tap("configurationDialog");
		phone.tap("androidWearConfigDialog");
		phone.tapField("keepScreenOnCheckbox");
		phone.key(KeyEvent.KEYCODE_BACK);
		watch.start();

		ViewGroup cell = ((ViewGroup) watch.main.findViewById(R.id.pager)).findViewWithTag(new Point(0, 0));
		View startPage = cell.getChildAt(0);
		assertNotNull(startPage.getBackground());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		watch.run(100);
		assertTrue(watch.main.isAmbient());
		assertNull(startPage.getBackground());

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(0, alarm.getTriggerAtMs() % 2000);
		// The alarm starts the (single top) watch activity, which schedules the next one.
		alarms.cancel(alarm.operation);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		watch.activity.newIntent(relaunch);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		watch.run(100);
		assertFalse(watch.main.isAmbient());
		assertNotNull(startPage.getBackground());
	}
}

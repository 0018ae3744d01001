/*
 * Launches the watch's MainActivity, then builds SettingsActivity from the intent that a click on
 * the menu button starts, and clicks rows of its list. Robolectric records started activities but
 * does not run them, so each test builds them from the recorded intents and passes results back
 * with receiveResult. Mode changes are checked on the TrackingModeWear and RunGPSBase singletons,
 * which is why setup resets the mode first.
 */
package de.alsanor.rungps.wear_core.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.dialogs.confirm.ConfirmDialogActivity;
import de.alsanor.rungps.wear_core.helpWindow.HelpWindowActivity;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;
import de.alsanor.rungps_uv_pro_full.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The watch's settings menu, opened from the start page's menu button as the user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WearSettingsTest {

	private MainActivity main;
	/**
	 * Kept from openSettings so the quit test can return the settings result to main under the
	 * same request.
	 */
	private ShadowActivity.IntentForResult settingsRequest;

	@Before
	public void startWatch() {
		// Granted before setup so MainActivity starts with location and body sensor access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Singletons outlive a test: start from the remote mode a fresh watch has.
		TrackingModeWear.getInstance().switchMode(TrackingModeWear.Mode.remoteControl);
	}

	/**
	 * Advances the main looper by 100 ms, running posted work that is due in that window as well
	 * as work already queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The click only records the started intent; building the activity from settingsRequest.intent
	 * passes its extras on.
	 */
	private SettingsActivity openSettings() {
		main.findViewById(R.id.menuButton).performClick();
		settingsRequest = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				settingsRequest.intent).setup().get();
		idle();
		return settings;
	}

	/**
	 * Builds a fresh row view from the adapter and passes the position as both position and id, as
	 * a tap on the row would.
	 */
	private static void clickRow(Activity settings, int position) {
		WearableListView list = settings.findViewById(R.id.sample_list_view);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	@Test
	public void modeRowSwitchesModeAndExplainsIt() {
		SettingsActivity settings = openSettings();
		WearableListView list = settings.findViewById(R.id.sample_list_view);
		// Ten rows; the tests use position 3 for the mode and position 9 for quitting.
		assertEquals(10, list.getAdapter().getCount());
		// getChildAt(3) needs the list to have laid out at least four rows, which the idle in
		// openSettings allows.
		TextView title = list.getChildAt(3).findViewById(R.id.settings_item_title);
		assertEquals(Trans.t(923), title.getText().toString());

		clickRow(settings, 3);

		// From the remote mode set in startWatch, the mode row switches to indoor swimming and
		// sets the training sport to match.
		assertEquals(TrackingModeWear.Mode.indoorSwimming, TrackingModeWear.getInstance().get());
		assertEquals("swimming", RunGPSBase.getInstance().getTrainingProfile().sport);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("modeChanged", shadowOf(settings).getResultIntent().getStringExtra("command"));
		assertTrue(settings.isFinishing());

		// The help window explains the new mode.
		Intent help = shadowOf(settings).getNextStartedActivity();
		// The help window opens after settings has already set its result and started finishing.
		assertEquals(HelpWindowActivity.class.getName(), help.getComponent().getClassName());
		HelpWindowActivity helpWindow = Robolectric.buildActivity(HelpWindowActivity.class, help).setup().get();
		TextView text = helpWindow.findViewById(R.id.tv_helptext);
		assertFalse(Trans.t(930).isEmpty());
		// Each '|' in the translated text becomes a line break in the help view.
		assertEquals(Trans.t(930).replace('|', '\n'), text.getText().toString());
	}

	@Test
	public void quitRowConfirmedClosesTheWatchApp() {
		SettingsActivity settings = openSettings();
		clickRow(settings, 9);

		// Quitting is not immediate; the quit row asks for confirmation with a request for a
		// result.
		ShadowActivity.IntentForResult confirmRequest = shadowOf(settings).getNextStartedActivityForResult();
		ConfirmDialogActivity confirm = Robolectric.buildActivity(ConfirmDialogActivity.class,
				confirmRequest.intent).setup().get();
		idle();
		TextView question = confirm.findViewById(R.id.tv_question);
		assertEquals(Trans.t(941), question.getText().toString());
		confirm.findViewById(R.id.okButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

		// Hands the confirm result back by hand, which makes settings put the "quit" command in
		// its own result.
		shadowOf(settings).receiveResult(confirmRequest.intent, shadowOf(confirm).getResultCode(),
				shadowOf(confirm).getResultIntent());
		assertEquals("quit", shadowOf(settings).getResultIntent().getStringExtra("command"));

		// Without current phone data the watch quits at once.
		shadowOf(main).receiveResult(settingsRequest.intent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		// With no phone data received since startup, main finishes as soon as it gets the quit
		// command.
		assertTrue(main.isFinishing());
	}
}

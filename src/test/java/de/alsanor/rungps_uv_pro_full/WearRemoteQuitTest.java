/*
 * Connects watch and phone, then walks the quit path through activities built one by one with
 * Robolectric. The menu button's result request opens SettingsActivity, its row 9 opens
 * ConfirmDialogActivity, and OK is clicked there. Because these activities are built separately,
 * each result is handed by hand to the activity that asked, innermost first. Finally runUntil
 * waits until both the phone's activity and the watch's main activity are finishing.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.dialogs.SettingsActivity;
import de.alsanor.rungps.wear_core.dialogs.confirm.ConfirmDialogActivity;

/**
 * Quit on the watch in remote mode, confirmed: the phone app quits, and when its last data says
 * so, the watch app closes too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WearRemoteQuitTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void confirmedQuitEndsPhoneAndWatchApps() throws Exception {
		watch.start();
		// Waits until the watch has launched the phone app, and consumes that intent before the
		// phone host starts.
		watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		phone.start();
		phone.finishWizard();
		// Two seconds of watch time for the phone's data to reach the watch before the menu is
		// used.
		watch.run(2000);

		// Fully qualified because R here is the wear_core one, which holds okButton.
		watch.tap(de.alsanor.rungps_uv_pro_full.R.id.menuButton);
		ShadowActivity.IntentForResult request = shadowOf(watch.main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent)
				.setup().get();
		WatchHost.clickRow(settings, 9);
		ShadowActivity.IntentForResult confirmRequest = shadowOf(settings).getNextStartedActivityForResult();
		ConfirmDialogActivity confirm = Robolectric.buildActivity(ConfirmDialogActivity.class,
				confirmRequest.intent).setup().get();
		confirm.findViewById(R.id.okButton).performClick();
		// The confirm dialog's result goes to settings first, so that settings can set its own
		// result, which is then passed on to the main activity.
		shadowOf(settings).receiveResult(confirmRequest.intent, shadowOf(confirm).getResultCode(),
				shadowOf(confirm).getResultIntent());
		shadowOf(watch.main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		// Checks that settings passed the confirmed quit on as RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		watch.runUntil(() -> phone.activity.get().isFinishing() && watch.main.isFinishing());
		assertTrue(phone.activity.get().isFinishing());
		assertTrue(watch.main.isFinishing());
	}
}

/*
 * Starts a training, builds the sport selector from the intent the sport button fired, and clicks
 * row 3. The expected name is derived the same way the list is built: entry 3 of the translated
 * list, translated back. The test therefore holds in any language. After the stop, the stored
 * training and the user profile's lastSport parameter must both carry that name.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.rungps.wear_core.dialogs.SportSelectorActivity;

/**
 * The sport button of the watch: the sport chosen from the list is the training's sport and is
 * stored with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WearSportTest {
	WatchHost watch = new WatchHost();

	@Test
	public void chosenSportIsStoredWithTheTraining() throws Exception {
		watch.start();
		watch.settings(2);
		watch.tap(R.id.startButton);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();

		watch.tap(R.id.sportButton);
		// The main activity only records this intent, so the selector is built from it here.
		Intent choose = shadowOf(watch.main).getNextStartedActivity();
		SportSelectorActivity selector = Robolectric.buildActivity(SportSelectorActivity.class, choose)
				.setup().get();
		WatchHost.clickRow(selector, 3);
		Sports sports = RunGPSBase.getInstance().getSports();
		// TranslateBack maps the shown name back to the internal sport name that the profile
		// stores.
		String sport = sports.TranslateBack((String) sports.GetTranslatedSports().get(3));
		assertEquals(sport, tp.sport);

		watch.tap(R.id.startButton);
		// Waits for the stop to take effect, so the training has been stored before Find runs.
		watch.runUntil(() -> !tp.getLapStopWatch().IsRunning());
		// The only training recorded in this test is expected at index 0.
		Vector<TrainingProfile> stored = Trainings.Find(null, null);
		assertEquals(sport, stored.get(0).sport);
		assertEquals(sport, RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("lastSport", ""));
	}
}

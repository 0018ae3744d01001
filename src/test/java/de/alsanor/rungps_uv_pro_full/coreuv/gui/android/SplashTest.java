/*
 * Builds TrainerUV, takes the next intent it started and builds Splash from it. The splash must
 * show the version line and stay open, then be finishing once the main looper has idled through
 * one second.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.alsanor.rungps_uv_pro_full.R;
import de.alsanor.rungps_uv_pro_full.TrainerUV;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void showsVersionAndBuildThenCloses() {
		TrainerUV trainer = Robolectric.buildActivity(TrainerUV.class).setup().get();
		Intent shown = shadowOf(trainer).getNextStartedActivity();
		Splash splash = Robolectric.buildActivity(Splash.class, shown).setup().get();

		// The two spaces before "build" are part of the expected text.
		assertEquals("Run.GPS 1.0  build 1", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		assertFalse(splash.isFinishing());
		// Idling runs the delayed tasks that fall due within one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
	}
}

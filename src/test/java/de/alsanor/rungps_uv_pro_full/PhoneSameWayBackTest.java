/*
 * Records a run northwards, then chooses "same way back" from the navigation menu and checks that
 * the navigator's route is the recorded track reversed. A further fix on that route is then
 * checked against the remaining distance shown on screen.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.Position;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSameWayBackTest {

	@Test
	public void theSameWayBackReversesTheRecordedTrack() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		// The later checks expect the recorded track to run northwards from point 1 to point 30,
		// about 10 m apart.
		r.run(1, 30);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("navigateBack");
		r.host.tap("sameWayBack");

		// Choosing the entry closes every dialog.
		assertNull(r.host.dialog());
		Vector<Position> track = RunGPSBase.getInstance().getNavigator().getRoute().GetTrack();
		assertEquals(50 + 30 * PhoneRecording.STEP, track.firstElement().latitude, 1e-7);
		// Reversed, the track starts at the northmost point 30 and ends at point 1.
		assertEquals(50 + PhoneRecording.STEP, track.lastElement().latitude, 1e-7);
		r.run(29, 29);
		r.host.screen();
		// From point 29 back to point 1 is 28 steps of about 10 m, so 280 m shows as 0.28 km.
		assertEquals("0.28", r.shown("Remaining distance"));
	}
}

/*
 * Loads the corner route from PhoneRouteFollowTest with the reverse box ticked and runs west along
 * its eastern leg, expecting a spoken left-turn announcement. Speech must be made ready and the
 * GPX written before the route is loaded. The first fix is placed on the east end so that the
 * reversed route starts where the runner stands.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneReverseRouteTest {

	/** Loaded reversed, the route starts at its east end and its corner becomes a left turn. */
	@Test
	public void aReversedRouteTurnsTheOtherWay() throws Exception {
		PhoneRecording r = new PhoneRecording();
		PhoneRouteFollowTest.speechReady();
		PhoneRouteFollowTest.writeCornerRoute();
		// The latitude of the corner, 40 steps of about 10 m north of 50, so roughly 400 m.
		double north = 50 + 40 * PhoneRecording.STEP;
		r.host.fix(north, 8 + 40 * PhoneRouteFollowTest.EAST, 120, 0);
		PhoneRouteFollowTest.loadRoute(r, "corner.gpx", true);
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		// Reversal shows at both ends: the first point is the east end, 40 × EAST from longitude
		// 8, and the last point lies at latitude 50.
		assertEquals(8 + 40 * PhoneRouteFollowTest.EAST, route.getFirstTrackPosition().longitude, 1e-9);
		assertEquals(50, route.getFinalTrackPosition().latitude, 1e-9);

		r.start();
		// Walks west from point 39 to point 18 in 10 m steps, with speed alternating between 10
		// and 10.5. Point 20 lies 200 m before the corner, so the 200 m announcement falls inside
		// this walk.
		for (int i = 39; i >= 18; i--)
			r.host.fix(north, 8 + i * PhoneRouteFollowTest.EAST, 120, 10 + i % 2 * 0.5);
		// Speech is produced on another thread, so the test waits first; the assert then repeats
		// the check and prints the spoken list on failure. The double space is part of the
		// expected sentence.
		r.host.await(() -> PhoneRouteFollowTest.spoken().contains("In 200 m turn  left"));
		assertTrue(PhoneRouteFollowTest.spoken().toString(), PhoneRouteFollowTest.spoken().contains("In 200 m turn  left"));
	}
}

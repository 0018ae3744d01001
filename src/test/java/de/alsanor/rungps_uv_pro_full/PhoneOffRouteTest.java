package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneOffRouteTest {

	/** Leaving the route speaks and shows the distance from it; coming back is announced. */
	@Test
	public void leavingAndRejoiningTheRouteIsAnnounced() throws Exception {
		PhoneRecording r = new PhoneRecording();
		PhoneRouteFollowTest.speechReady();
		PhoneRouteFollowTest.writeCornerRoute();
		r.host.fix(50, 8, 120, 0);
		PhoneRouteFollowTest.loadRoute(r, "corner.gpx", false);
		r.start();
		r.run(1, 10);
		for (int i = 1; i <= 5; i++)
			r.host.fix(50 + 10 * PhoneRecording.STEP, 8 + i * PhoneRouteFollowTest.EAST, 120, 10 + i % 2 * 0.5);
		r.host.screen();
		// the heading panel shows the distance from the route
		assertTrue(r.host.texts.toString(), r.host.texts.contains("50 m"));
		// spoken once the 28 m allowed are passed
		r.host.await(() -> PhoneRouteFollowTest.spoken().contains("Distance from route 30 m"));

		r.run(11, 15);
		r.host.await(() -> PhoneRouteFollowTest.spoken().contains("Back on route."));
		assertTrue(PhoneRouteFollowTest.spoken().toString(), PhoneRouteFollowTest.spoken().contains("Back on route."));
	}
}

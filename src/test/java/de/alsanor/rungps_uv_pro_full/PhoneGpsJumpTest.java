/*
 * Records along a straight line with one fix far off to the east in between, and checks that
 * distance and odometer on the training-data screen both stay at 0.29 km, so the jump adds nothing
 * to them.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGpsJumpTest {

	@Test
	public void aGpsJumpDoesNotSpoilTheDistance() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 20);
		// one fix 1.4 km off to the east, then on along the line
		r.host.fix(50 + 20 * PhoneRecording.STEP, 8.02, 120, 10);
		r.run(21, 30);
		r.stop();

		r.showScreen("training-data");
		assertEquals("0.29", r.shown("Distance"));
		assertEquals("0.29", r.shown("Odometer"));
	}
}

/*
 * Records 300 m northwards, then chooses navigate back by beeline from the navigate dialog. It
 * checks the resulting route, the remaining distance and the point counter. Resetting navigation
 * from the same dialog clears the route, and once the message is confirmed the remaining distance
 * is blank.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class PhoneNavigateToStartTest {

	@Test
	public void aBeelineLeadsBackToTheStartAndNavigationIsReset() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 30);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("navigateBack");
		r.host.tap("beeline");
		// run(30, 30) sends one moving fix at step 30 and then one standing fix, so the navigator
		// gets a position after the route is set.
		r.run(30, 30);
		r.host.screen();

		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		assertEquals(1, route.getNumberOfTrackPoints());
		// The single point lies at step 1, the first fix after start, and not at the fix of 50°
		// given before the start.
		assertEquals(50 + PhoneRecording.STEP, route.getFinalTrackPosition().latitude, 1e-7);
		// From step 30 back to step 1 is 29 steps of 10 m. That is 290 m, shown in km as 0.29.
		assertEquals("0.29", r.shown("Remaining distance"));
		assertTrue(r.host.texts.toString(), r.host.texts.contains("1/1"));

		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("resetNavigation");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Navigation has been reset."));
		assertNull(RunGPSBase.getInstance().getNavigator().getRoute());
		r.host.tapField("button1");
		// With no route, the remaining distance has no value and is drawn as a dash.
		assertEquals("- ", r.shown("Remaining distance"));
	}
}

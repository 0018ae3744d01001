package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRoutePlannerTest {

	/**
	 * Returns the navigator's current route. Tests compare its identity to tell when a routing
	 * answer has replaced it.
	 */
	static Route route() {
		return RunGPSBase.getInstance().getNavigator().getRoute();
	}

	/**
	 * The first tap on the map sets a point, the second is routed to by the stand-in server, a
	 * third is routed in front of the start; undo and redo step back and forth, and the route
	 * saved under its title loads again from the route list.
	 */
	@Test
	public void thePlannerRoutesPointsAndSavesARouteThatLoadsAgain() throws Exception {
		StandInServer server = new PhoneHost().online();
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("createRouteDialog");
		UVGuiObject map = r.host.field("mapPanel");
		int x = map.getX() + map.getWidth() / 2, y = map.getY() + map.getHeight() / 2;
		// The first tap below the map centre sets a single point, and no server call is needed for
		// it.
		r.host.tapAt(x, y + 100);
		assertEquals(1, route().getNumberOfTrackPoints());
		Position a = route().getFirstTrackPosition();
		r.host.tapAt(x, y - 100);
		// The second tap is routed by the server in the background, so the test waits until the
		// route has more than one point.
		r.host.await(() -> route().getNumberOfTrackPoints() > 1);
		Route ab = route();
		// the server's line: both ends and a point between them
		assertEquals(4, ab.getNumberOfTrackPoints());
		// The second tap was above the centre, so the route must end north of A.
		assertTrue(ab.getFinalTrackPosition().latitude > a.latitude);

		r.host.tapField("insertAtStartButton");
		// In insert-at-start mode, a tap right of and below the centre puts the new start east of
		// A, while the end stays at B.
		r.host.tapAt(x + 100, y + 100);
		r.host.await(() -> route() != ab);
		Route cab = route();
		assertTrue(cab.getFirstTrackPosition().longitude > a.longitude);
		assertEquals(ab.getFinalTrackPosition(), cab.getFinalTrackPosition());
		r.host.tapField("undoButton");
		// Undo restores a route equal to the one before the insertion, and redo brings back the
		// one with the new start.
		assertEquals(ab, route());
		r.host.tapField("redoButton");
		assertEquals(cab, route());

		r.host.tapField("button1");
		r.host.tapField("titleButton");
		r.host.input("Ridge");
		r.host.tapField("saveButton");
		// After saving, the file menu dialog must still be open, and no save error may be shown.
		assertEquals("FileMenuDialog", r.host.dialog().getClass().getSimpleName());
		assertFalse(r.host.texts.toString(), r.host.texts.contains("The route could not be saved:"));
		// The route is written to the routes folder as the title with a .kml extension.
		assertTrue(new File(RunGPSBase.getInstance().getConfigurationRootPath(), Routes.DIR + "/Ridge.kml").exists());
		// Dialogs are closed so that loadRoute can begin from the menu button.
		r.host.closeDialogs();

		PhoneRouteFollowTest.loadRoute(r, "Ridge.kml", false);
		// The reloaded route comes from the file, so ends are compared within 1e-6 degrees and the
		// length within 0.5 m.
		assertEquals(cab.getFirstTrackPosition().longitude, route().getFirstTrackPosition().longitude, 1e-6);
		assertEquals(cab.getFinalTrackPosition().latitude, route().getFinalTrackPosition().latitude, 1e-6);
		assertEquals(cab.getTotalLength(), route().getTotalLength(), 0.5);
		server.stop();
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRoutePlannerMiddleTest {

	/**
	 * Points set as a beeline keep their line; a point inserted in the middle is routed to from
	 * the point before it and on to the point after it; backspace takes off the last point.
	 */
	@Test
	public void aPointInsertedInTheMiddleIsRoutedThrough() throws Exception {
		StandInServer server = new PhoneHost().online();
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("createRouteDialog");
		r.host.tapField("modeButton");
		r.tapInList("beeline");
		UVGuiObject map = r.host.field("mapPanel");
		// These are the centre pixels of the map. The first tap 100 px below sets point A; the
		// second tap 100 px above sets point B further north.
		int x = map.getX() + map.getWidth() / 2, y = map.getY() + map.getHeight() / 2;
		r.host.tapAt(x, y + 100);
		r.host.tapAt(x, y - 100);
		Route ab = PhoneRoutePlannerTest.route();
		// In beeline mode the two taps give exactly two track points, with no routed points
		// between them.
		assertEquals(2, ab.getNumberOfTrackPoints());
		Position a = ab.getFirstTrackPosition(), b = ab.getFinalTrackPosition();

		r.host.tapField("modeButton");
		r.tapInList("foot");
		// Insert-in-middle mode puts the next tap between A and B, 100 px east of the centre.
		r.host.tapField("insertInMiddleButton");
		r.host.tapAt(x + 100, y);
		// Routing runs in the background, so the test waits until the navigator holds a different
		// Route object.
		r.host.await(() -> PhoneRoutePlannerTest.route() != ab);
		Route acb = PhoneRoutePlannerTest.route();
		assertEquals(a, acb.getFirstTrackPosition());
		assertEquals(b, acb.getFinalTrackPosition());
		double east = 0;
		for (Position p : acb.GetTrack())
			east = Math.max(east, p.longitude);
		// 0.0005 degrees of longitude is about 36 m at latitude 50, using the 71474 m per degree
		// behind EAST. Any point that far east shows the path bends through the inserted point.
		assertTrue(east > a.longitude + 0.0005);
		// The detour must be more than 30% longer than the straight line from A to B.
		assertTrue(acb.getTotalLength() > ab.getTotalLength() * 1.3);

		r.host.tapField("backspaceButton");
		// Backspace removes the last point, so the new final position equals the second-to-last
		// track point of the routed route.
		assertEquals(acb.GetTrack().get(acb.getNumberOfTrackPoints() - 2), PhoneRoutePlannerTest.route().getFinalTrackPosition());
		server.stop();
	}
}

/*
 * Checks that online routing to a stored waypoint puts the server's route into the navigator. The
 * local test server starts before the recording helper. A waypoint is added directly to the app's
 * list and reached through the navigate menu. After routing is confirmed, the test waits until no
 * dialog is open and then reads the route and the remaining distance shown.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWaypointRoutingTest {

	/** Online routing to a waypoint ends on the navigator screen with the server's route. */
	@Test
	public void aWaypointIsReachedByOnlineRouting() throws Exception {
		StandInServer server = new PhoneHost().online();
		PhoneRecording r = new PhoneRecording();
		Waypoint hut = new Waypoint();
		hut.name = "Hut";
		// 0.01 degrees north of a fix at latitude 50, longitude 8 is about 1112 m (0.01 × 111 195
		// m per degree). That is the route length checked within 1 m, and it is shown as 1.11.
		hut.position.latitude = 50.01;
		hut.position.longitude = 8;
		RunGPSBase.getInstance().getWaypoints().add(hut);
		r.host.fix(50, 8, 120, 0);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("selectWaypointDialog");
		r.tapText("Hut");
		r.host.tap("routing");
		r.host.tapField("button1");
		// The flow ends when every dialog has closed and the navigator screen is showing.
		r.host.await(() -> r.host.dialog() == null);

		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		assertEquals(50.01, route.getFinalTrackPosition().latitude, 1e-9);
		assertEquals(1112, route.getTotalLength(), 1);
		assertEquals("1.11", r.shown("Remaining distance"));
		server.stop();
	}
}

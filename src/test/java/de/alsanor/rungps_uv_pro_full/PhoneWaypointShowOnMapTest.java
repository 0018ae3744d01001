/*
 * Checks that show-on-map, opened for a waypoint entered in the waypoints dialog, centres the
 * controller's map on that waypoint.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWaypointShowOnMapTest {

	@Test
	public void showOnMapFromTheRecorderCentresTheMapOnTheWaypoint() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);

		// a new waypoint 400 m north of the position, shown on the map
		r.host.tapMenuButton();
		r.host.tap("waypointsDialog");
		r.host.tapField("button1");
		r.host.tapField("latitudeButton");
		// 50.0036 − 50 = 0.0036 degrees, and 0.0036 × 111 195 m per degree ≈ 400 m north of the
		// fix.
		r.host.input("50.0036");
		r.host.tapField("button1");
		r.tapText("Waypoint 1");
		r.host.tapField("showOnMapButton");
		// The centre is read only after run(1) and a screen render.
		r.host.run(1);
		r.host.screen();

		Position centre = RunGPSController.getInstance().GetMapPosition();
		// 0.0003 degrees of tolerance is about 33 m in latitude.
		assertEquals(50.0036, centre.latitude, 0.0003);
		assertEquals(8, centre.longitude, 0.0003);
	}
}

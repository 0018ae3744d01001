package de.alsanor.framework.rungps.coreuv.data.waypoints;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import org.junit.Test;

/**
 * A waypoint projected onto the map plane (metres east and north of the reference) and back, as
 * MapPainter.Screen2Earth and MapImage.Load take sky coordinates back to the earth.
 */
public class GeoWaypointProjectionTest {
	@Test
	public void projectionRoundTrip() {
		Position ref = new Position();
		ref.latitude = 47.3;
		ref.longitude = 11.4;
		Waypoint w = new Waypoint();
		w.position.latitude = 47.305;
		w.position.longitude = 11.41;

		Coord2 sky = w.Project2D(ref);
		// north-east of the reference, as far as the great circle says
		assertEquals(GPSMath.CalculateDistance(47.3, 11.4, 47.3, 11.41), sky.x, 1);
		assertEquals(GPSMath.CalculateDistance(47.3, 11.4, 47.305, 11.4), sky.y, 1e-6);

		Position back = GPSMath.ProjectSky2Earth(sky, ref.longitude, ref.latitude, 6.371007E06);
		assertEquals(47.305, back.latitude, 1e-12);
		assertEquals(11.41, back.longitude, 1e-12);
	}
}

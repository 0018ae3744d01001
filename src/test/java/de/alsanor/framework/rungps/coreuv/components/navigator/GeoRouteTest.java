package de.alsanor.framework.rungps.coreuv.components.navigator;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The geometry navigation rests on: the angle of a route's turning point (positive to the right,
 * as TalkingNavigator and HeadingPanel read it), and the distance from the route and the
 * recommended heading that Update works out for each fix.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoRouteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Position REF = new Position();
	static {
		REF.latitude = 50;
		REF.longitude = 8;
	}

	/** Position at the given metres east and north of REF. */
	static Position at(double east, double north) {
		Position p = REF.clone();
		p.move(north, east);
		return p;
	}

	static Route route(Position... track) {
		return new Route(new Vector<Position>(Arrays.asList(track)), REF, false);
	}

	@Before
	public void setUp() {
		Models.Start(tmp.getRoot());
	}

	@Test
	public void turnAngleIsPositiveToTheRight() {
		assertEquals(90, route(at(0, 0), at(0, 100), at(100, 100)).GetNextTurningPointAngle(at(0, 0), 0));
		assertEquals(-90, route(at(0, 0), at(0, 100), at(-100, 100)).GetNextTurningPointAngle(at(0, 0), 0));
		assertEquals(0, route(at(0, 0), at(0, 100), at(0, 200)).GetNextTurningPointAngle(at(0, 0), 0));
	}

	@Test
	public void aSharpTurnIsKeptBeforeAGentleBendWithinItsRadius() {
		// a right angle at 0/100, then 20 m on a bend of about 40 degrees whose window spans the corner
		Route route = route(at(0, 75), at(0, 100), at(20, 100), at(49.5, 105.2));
		assertEquals(90, route.GetNextTurningPointAngle(at(0, 75), 0));
	}

	@Test
	public void updateMeasuresDistanceFromRoute() {
		Route route = route(at(0, 0), at(0, 200));

		// beside the segment the plane distance, past its end the way to the end
		route.Update(at(30, 100), REF);
		assertEquals(30, route.getDistanceFromRoute(), 1e-6);
		route.Update(at(30, 240), REF);
		assertEquals(50, route.getDistanceFromRoute(), 0.01);

		// far off the route it heads back square to the segment
		route.Update(at(100, 100), REF);
		assertEquals(270, route.getRecommendedHeading(), 0.01);

		// at the destination there is no heading to recommend
		route.Update(at(0, 200), REF);
		assertEquals(Double.NEGATIVE_INFINITY, route.getRecommendedHeading(), 0);
	}
}

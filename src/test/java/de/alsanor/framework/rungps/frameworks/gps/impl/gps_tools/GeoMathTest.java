package de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import org.junit.Test;

/**
 * The rules Route, TheEarthQualityFilter, HeadingPanel and DownloadableGeoItemInfo rest on. Those
 * callers don't compile yet, so GPSMath is called as they call it.
 */
public class GeoMathTest {
	static final double R = 6.371007E06;
	static final Position REF = pos(50, 8);

	static Position pos(double lat, double lon) {
		Position p = new Position();
		p.latitude = lat;
		p.longitude = lon;
		return p;
	}

	/** Position at the given metres east and north of REF. */
	static Position at(double east, double north) {
		return GPSMath.ProjectSky2Earth(new Coord2(east, north), REF.longitude, REF.latitude, R);
	}

	@Test
	public void openingAngleIsPositiveForRightTurns() {
		// Route's turning points: TalkingNavigator says t(759) and HeadingPanel shows the right
		// turn image for a positive angle.
		assertEquals(90, GPSMath.ComputeOpeningAngle(at(0, 0), at(0, 100), at(100, 100)));
		assertEquals(-90, GPSMath.ComputeOpeningAngle(at(0, 0), at(0, 100), at(-100, 100)));
		assertEquals(0, GPSMath.ComputeOpeningAngle(at(0, 0), at(0, 100), at(0, 200)));
		// a spike, which TheEarthQualityFilter drops for |angle| > 170
		assertEquals(180, Math.abs(GPSMath.ComputeOpeningAngle(at(0, 0), at(0, 100), at(0, 0))));
	}

	@Test
	public void headingWithoutDirectionIsNegativeInfinity() {
		assertEquals(Double.NEGATIVE_INFINITY, GPSMath.ComputeHeadingAngle(REF, pos(50, 8)), 0);
		assertEquals(Double.NEGATIVE_INFINITY, GPSMath.ComputeHeadingAngle(new Position(), REF), 0);
		assertEquals(270, GPSMath.ComputeHeadingAngle(at(0, 0), at(-50, 0)), 0.01);
	}

	@Test
	public void distanceFromRouteSegment() {
		// Route.Update: beside the segment the plane distance, past its end the way to the end.
		Position a = at(0, 0), b = at(0, 200);
		assertEquals(30, GPSMath.CalculateDistanceToLine2DWithHaversineAlternative(0, 0, 0, 200, 30, 100,
				at(30, 100), a, b), 1e-6);
		assertEquals(50, GPSMath.CalculateDistanceToLine2DWithHaversineAlternative(0, 0, 0, 200, 30, 240,
				at(30, 240), a, b), 0.01);
		Coord2 foot = GPSMath.CalculateIntersectionPointWithLine2D(0, 0, 100, 100, 100, 0);
		assertEquals(50, foot.x, 1e-9);
		assertEquals(50, foot.y, 1e-9);
	}

	@Test
	public void compassVectorsPointClockwiseFromUp() {
		// HeadingPanel draws GetVector(angle, r, centre) with y up: 0 is up, 90 is right.
		Coord2 m = new Coord2(50, 50);
		Coord2 up = GPSMath.GetVector(0, 10, m);
		Coord2 right = GPSMath.GetVector(90, 10, m);
		assertEquals(50, up.x, 1e-9);
		assertEquals(60, up.y, 1e-9);
		assertEquals(60, right.x, 1e-9);
		assertEquals(50, right.y, 1e-9);
		// MapPainter's arrows: GetPhi is its inverse
		assertEquals(135, GPSMath.GetPhi(GPSMath.GetVector(135, 7)), 1e-9);
	}
}

package de.alsanor.framework.rungps.frameworks.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Distance and heading of a new fix as GPSInfoValueCalculator takes them (f.CalculateDistance,
 * f.CalculateHeading with f the older fix), and the Position and Coord2 moves MapPainter makes.
 */
public class GeoGPSInfoTest {
	static GPSInfo fix(double lat, double lon) {
		GPSInfo g = new GPSInfo();
		g.latitude = lat;
		g.longitude = lon;
		return g;
	}

	@Test
	public void distanceBetweenFixesIsGreatCircleMetres() {
		// 0.01 degree of latitude on a 6371007 m sphere
		assertEquals(1111.95, fix(50, 8).CalculateDistance(fix(50.01, 8)), 0.01);
		// one degree of longitude at 60 degrees north is about half of one at the equator
		assertEquals(55596.0, fix(60, 8).CalculateDistance(fix(60, 9)), 10);
	}

	@Test
	public void headingOfNewFixIsCompassDegrees() {
		GPSInfo older = fix(50, 8);
		assertEquals(90, older.CalculateHeading(fix(50, 8.001)), 0.01);
		assertEquals(180, older.CalculateHeading(fix(49.999, 8)), 0.01);
		assertEquals(315, older.CalculateHeading(fix(50.001, 8 - 0.001 / Math.cos(Math.toRadians(50)))), 0.1);
	}

	@Test
	public void movedCornerLiesNorthWestOfCentre() {
		// MapPainter builds the upper left corner of a rotated view as centre.move(diff, -diff).
		Position centre = new Position();
		centre.latitude = 50;
		centre.longitude = 8;
		Position upperLeft = centre.clone();
		upperLeft.move(1000, -1000);
		assertTrue(upperLeft.latitude > centre.latitude);
		assertTrue(upperLeft.longitude < centre.longitude);
		assertEquals(1000 * Math.sqrt(2), centre.distanceTo(upperLeft), 1);
		assertEquals(8, centre.longitude, 0);
	}

	@Test
	public void rotatingByMinusHeadingPutsTravelDirectionOnTop() {
		// MapPainter.Sky2Screen rotates by mapRotationDeg = -heading; running east, east is up.
		Coord2 east = new Coord2(100, 0);
		east.rotateDeg(-90);
		assertEquals(0, east.x, 1e-9);
		assertEquals(100, east.y, 1e-9);
	}
}

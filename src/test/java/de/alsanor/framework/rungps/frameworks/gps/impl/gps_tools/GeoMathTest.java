package de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;

import org.junit.Test;

/**
 * HeadingPanel draws its needles with GetVector(angle, r, centre), y up: 0 is up, 90 is right.
 */
public class GeoMathTest {
	@Test
	public void compassVectorsPointClockwiseFromUp() {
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

package de.alsanor.framework.rungps.coreuv.data.theearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trail map keeps each 0.01 degree cell in its own slot of the tree and under its own ID,
 * also for the cells either side of the Greenwich meridian and of the equator.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoTrailMapCellsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Position at(double latitude, double longitude) {
		Position p = new Position();
		p.latitude = latitude;
		p.longitude = longitude;
		return p;
	}

	@Test
	public void cellsEitherSideOfTheMeridianAndTheEquatorAreApart() {
		TheEarth earth = Models.Start(tmp.getRoot()).getTheEarth();

		EarthCell west = earth.Add(at(50, -0.115)), east = earth.Add(at(50, 0.115));
		assertEquals(-0.12, west.getPosition().longitude, 1e-9);
		assertEquals(0.11, east.getPosition().longitude, 1e-9);
		assertSame(west, earth.GetCell(at(50, -0.111)));
		assertSame(east, earth.GetCell(at(50, 0.111)));

		EarthCell south = earth.Add(at(-0.115, 8)), north = earth.Add(at(0.115, 8));
		assertEquals(-0.12, south.getPosition().latitude, 1e-9);
		assertEquals(0.11, north.getPosition().latitude, 1e-9);
		assertSame(south, earth.GetCell(at(-0.119, 8.001)));
		assertSame(north, earth.GetCell(at(0.119, 8.001)));

		// the cells touching the meridian
		assertNotEquals(earth.Add(at(50, -0.005)).getID(), earth.Add(at(50, 0.005)).getID());
		assertEquals(6, earth.getNrOfCellsInITM());
	}
}

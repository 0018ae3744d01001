package de.alsanor.framework.rungps.coreuv.data.theearth;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A trail going north 50 m every 10 s: a fix that runs out and straight back is a spike, which
 * TheEarthQualityFilter drops; a right-angled turn is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoQualityFilterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Five fixes going north, then one at the given metres east and north of the first. */
	static Vector<TrainingEntry> trail(double lastEast, double lastNorth) {
		Vector<TrainingEntry> trail = new Vector<TrainingEntry>();
		for (int i = 0; i < 6; i++) {
			TrainingEntry e = new TrainingEntry(TrainingEntryType.Position);
			e.position.latitude = 50;
			e.position.longitude = 8;
			if (i < 5) e.position.move(50 * i, 0);
			else e.position.move(lastNorth, lastEast);
			e.timestamp = 10000L * i;
			trail.add(e);
		}
		return trail;
	}

	@Test
	public void spikeIsDroppedAndTurnKept() {
		Models.Start(tmp.getRoot());
		TheEarthQualityFilter filter = new TheEarthQualityFilter();
		// back to 150 m after 200 m: the fragment ends before the fix at 200 m
		assertEquals(4, filter.Filter(trail(0, 150)).get(0).size());
		// 50 m east after 200 m
		assertEquals(5, filter.Filter(trail(50, 200)).get(0).size());
	}
}

package de.alsanor.framework.rungps.coreuv.data.training;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.coreuv.data.Models;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The statistics a training keeps while it records: pauses while standing still, ascent per lap
 * and the minimum cadence. Entries are replayed one a second, as Load replays data.gpb.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTrainingStatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final long T0 = 1714550400000L;	// 2024-05-01 08:00:00 UTC

	TrainingProfile tp;
	int sec;
	double meters;

	@Before
	public void setUp() throws Exception {
		Models.Start(tmp.getRoot());
		tp = new TrainingProfile();
		add(TrainingEntryType.TrainingStart, 0, 0, 0);
	}

	/** One entry a second later; a position moves on by the given metres. */
	private TrainingEntry add(TrainingEntryType type, double step, double altitude, int cadence) {
		TrainingEntry te = new TrainingEntry(type);
		te.timestamp = T0 + sec++ * 1000L;
		if (type == TrainingEntryType.Position) {
			meters += step;
			te.position.latitude = 48.0 + meters / 111195.0;
			te.position.longitude = 11.25;
			te.position.altitude = altitude;
			te.distance = meters;
			te.speed = step * 3.6;
			te.cadence = cadence;
		}
		tp.Update(te, te.timestamp, true);
		return te;
	}

	@Test
	public void standingStillMakesAPauseThatIsNotActiveTime() {
		for (int i = 0; i < 30; i++) add(TrainingEntryType.Position, 3, 100, 0);
		for (int i = 0; i < 10; i++) add(TrainingEntryType.Position, 0, 100, 0);
		for (int i = 0; i < 10; i++) add(TrainingEntryType.Position, 3, 100, 0);
		add(TrainingEntryType.TrainingStop, 0, 0, 0);

		assertEquals(1, tp.getPauses().size());
		assertEquals(10000, tp.getPauses().get(0).getDuration());
		assertEquals(39000, tp.activeTime);
	}

	@Test
	public void eachLapHasItsOwnAscent() {
		// 2 km up from 100 m to 200 m, a lap, then 2 km on the flat
		for (int i = 1; i <= 200; i++) add(TrainingEntryType.Position, 10, 100 + i * 0.5, 0);
		add(TrainingEntryType.Lap, 0, 0, 0);
		for (int i = 1; i <= 200; i++) add(TrainingEntryType.Position, 10, 200, 0);
		add(TrainingEntryType.TrainingStop, 0, 0, 0);

		assertEquals(99.5, tp.getLaps().get(0).elevationUp, 0.01);
		assertEquals(0, tp.GetLap(1).elevationUp, 0.01);
		assertEquals(99.5, tp.getElevationComputer().elevationUp, 0.01);
	}

	@Test
	public void recordsWithoutCadenceLeaveTheMinimumCadence() {
		add(TrainingEntryType.Position, 3, 100, 850);
		add(TrainingEntryType.Position, 3, 100, 0);
		add(TrainingEntryType.Position, 3, 100, 900);

		assertEquals(85, tp.minCadence);
		assertEquals(90, tp.maxCadence);
		assertEquals(85, tp.lapMinCadence);
	}
}

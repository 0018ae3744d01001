/*
 * Replays eight entries into a TrainingProfile to build two recorded parts, then exports them. The
 * GPX test parses the file back with XMLElement and checks the segments, and one point's
 * coordinates, time and sensor extensions. The KML test looks for all four fixes in a single
 * coordinates list.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A training of two parts (start, two fixes, stop, start, two fixes) exported as GPX and KML.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlTrainingExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final long T0 = 1714550400000L;	// 2024-05-01 08:00:00 UTC

	TrainingProfile tp;

	@Before
	public void setUp() throws Exception {
		Models.Start(tmp.getRoot());

		// replayed as Load replays data.gpb
		tp = new TrainingProfile();
		// Times are seconds after T0: the first part runs from 0 to 25 s and the second from 60 to
		// 85 s, with no fix in the 35 s gap.
		add(TrainingEntryType.TrainingStart, 0, 0);
		add(TrainingEntryType.Position, 10, 0.001);
		add(TrainingEntryType.Position, 20, 0.002);
		add(TrainingEntryType.TrainingStop, 25, 0);
		add(TrainingEntryType.TrainingStart, 60, 0);
		add(TrainingEntryType.Position, 70, 0.003);
		add(TrainingEntryType.Position, 80, 0.004);
		add(TrainingEntryType.TrainingStop, 85, 0);
	}

	private void add(TrainingEntryType type, int sec, double dLat) {
		TrainingEntry te = new TrainingEntry(type);
		te.timestamp = T0 + sec * 1000L;
		if (type == TrainingEntryType.Position) {
			te.position.latitude = 48.0 + dLat;
			te.position.longitude = 11.25;
			te.position.altitude = 512.25;
			te.speed = 36;
			te.heartRate = 120;
			te.cadence = 855;
		}
		tp.Update(te, te.timestamp, true);
	}

	@Test
	public void gpxHasOneSegmentPerPartWithTimesAndSensorValues() throws Exception {
		String path = new File(tmp.getRoot(), "t.gpx").getPath();
		// ExportGPX returns the path it wrote, which here equals the path it was given.
		assertEquals(path, tp.ExportGPX(path));

		XMLElement gpx = new XMLElement();
		gpx.parseString(FileUtils.readFile(path));
		XMLElement trk = gpx.getChild("trk");
		Vector<XMLElement> segments = new Vector<XMLElement>();
		for (XMLElement e : trk.getChildren())
			if (e.getName().equals("trkseg")) segments.add(e);
		assertEquals(2, segments.size());
		assertEquals(2, segments.get(1).getChildren().size());
		XMLElement pt = segments.get(1).getChildren().get(0);
		// Latitude and longitude are written with seven decimals.
		assertEquals("48.0030000", pt.getStringAttribute("lat"));
		assertEquals("11.2500000", pt.getStringAttribute("lon"));
		// The first fix of the second part is at 70 s, so 08:00:00 plus 1 min 10 s gives
		// 08:01:10Z.
		assertEquals("2024-05-01T08:01:10Z", pt.getChild("time").getContent());
		XMLElement ext = pt.getChild("extensions").getChild("gpxtpx:TrackPointExtension");
		assertEquals("120", ext.getChild("gpxtpx:hr").getContent());
		assertEquals("86", ext.getChild("gpxtpx:cad").getContent());	// 85.5 rpm
		assertEquals("10.00", ext.getChild("gpxtpx:speed").getContent());	// 36 km/h
	}

	@Test
	public void kmlHasTheTrackAsLonLatAlt() throws Exception {
		// ExportKML picks its own path, which also serves as the assertion message if the file is
		// missing.
		String path = tp.ExportKML();
		assertTrue(path, new File(path).exists());

		String text = FileUtils.readFile(path);
		// Each coordinate runs longitude, latitude, altitude, with the altitude 512.25 written to
		// one decimal as 512.3; the fixes of both parts share one list.
		assertTrue(text, text.contains("<coordinates>11.2500000,48.0010000,512.3 11.2500000,48.0020000,512.3 "
				+ "11.2500000,48.0030000,512.3 11.2500000,48.0040000,512.3</coordinates>"));
	}
}

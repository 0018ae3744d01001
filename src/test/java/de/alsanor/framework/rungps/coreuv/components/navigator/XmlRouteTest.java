/*
 * Writes a GPX and a KML route file and checks what Route reads from each: name, description,
 * owner and sport, the number of track points, and the coordinates and altitudes of chosen points.
 * setUp starts the models on the rule's temporary folder before each test. write() then puts a
 * file into the folder that the navigator's route list reports, so the Route constructor can find
 * it by file name alone.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Route files in the routes folder: a GPX track (loaded reversed) and a KML route from the
 * server with its extended data.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlRouteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Models.Start(tmp.getRoot());
	}

	/**
	 * Overwrites any file of that name; try-with-resources closes the writer, so the text is
	 * flushed before a Route is built from it.
	 */
	private void write(String filename, String text) throws Exception {
		File f = new File(RunGPSBase.getInstance().getNavigator().getRoutes().getDirPath(), filename);
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
	}

	@Test
	public void gpxTrackIsLoadedReversed() throws Exception {
		write("lake.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
				+ "  <metadata>\n    <name>Round the lake &amp; back</name>\n    <desc><![CDATA[flat <easy>]]></desc>\n  </metadata>\n"
				+ "  <trk><name>ignored</name>\n"
				+ "    <trkseg>\n"
				+ "      <trkpt lat=\"48.1000\" lon=\"11.5000\"><ele>500</ele></trkpt>\n"
				+ "      <trkpt lat=\"48.1100\" lon=\"11.5100\"><ele>510</ele></trkpt>\n"
				+ "    </trkseg>\n    <trkseg>\n"
				+ "      <trkpt lat=\"48.1200\" lon=\"11.5000\"><ele>520.5</ele></trkpt>\n"
				+ "    </trkseg>\n  </trk>\n</gpx>\n");

		Route route = new Route("lake.gpx", true, true);

		assertNull(route.getError());
		// The &amp; entity and the CDATA section both come back as plain text, and the metadata
		// name is expected rather than the trk name.
		assertEquals("Round the lake & back", route.getName());
		assertEquals("flat <easy>", route.getDescription());
		// Three points from two trkseg elements; reversed, point 0 is the file's last point
		// (48.12, altitude 520.5) and point 2 its first (longitude 11.5).
		assertEquals(3, route.getNumberOfTrackPoints());
		assertEquals(48.12, route.GetTrackPoint(0).latitude, 1e-9);
		assertEquals(520.5, route.GetTrackPoint(0).altitude, 1e-9);
		assertEquals(11.5, route.GetTrackPoint(2).longitude, 1e-9);
	}

	@Test
	public void kmlRouteGivesMetadataAndLonLatOrder() throws Exception {
		// The coordinates are lon,lat[,alt] tuples separated by spaces and line breaks; the third
		// has no altitude yet still counts as a point.
		write("hills.kml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n"
				+ " <name>Hills</name><description>three tops</description>\n"
				+ " <ExtendedData>\n"
				+ "  <Data name=\"owner\"><value>anna</value></Data>\n"
				+ "  <Data name=\"sport\"><value>hiking</value></Data>\n"
				+ "  <Data name=\"cityName\"><value>Garmisch</value></Data>\n"
				+ "  <Data name=\"countryName\"><value>Germany</value></Data>\n"
				+ " </ExtendedData>\n"
				+ " <Placemark><name>track</name><LineString><coordinates>\n"
				+ "   11.0,47.5,700 11.01,47.51,750\n   11.02,47.5\n"
				+ " </coordinates></LineString></Placemark>\n"
				+ "</Document></kml>\n");

		Route route = new Route("hills.kml", true, false);

		assertNull(route.getError());
		assertEquals("Hills", route.getName());
		assertEquals("three tops", route.getDescription());
		assertEquals("anna", route.getOwner());
		assertEquals("hiking", route.getSport());
		assertEquals(3, route.getNumberOfTrackPoints());
		// Point 1 comes from the tuple 11.01,47.51,750, so the latitude is the second field and
		// the longitude the first.
		assertEquals(47.51, route.GetTrackPoint(1).latitude, 1e-9);
		assertEquals(11.01, route.GetTrackPoint(1).longitude, 1e-9);
		assertEquals(750, route.GetTrackPoint(1).altitude, 1e-9);
	}
}

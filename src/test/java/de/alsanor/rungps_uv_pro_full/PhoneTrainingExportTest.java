/*
 * Exports a stored training as GPX, KML and TCX from its info, one format after the other. It then
 * reads the three files from the exports folder and counts the marks for positions, heart rate,
 * laps and total distance. count() counts literal occurrences, and exported() reads a file named
 * after the training.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

/** A training exported from its info as GPX, KML and TCX holds its track, times and heart rate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingExportTest {

	@Test
	public void gpxKmlAndTcxHoldTheTrack() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// A ten-minute training at 150 bpm, named "Morning run".
		File dir = PhoneHost.storeTraining(Calendar.getInstance(), 10, 150, "Morning run");
		r.openTraining(dir);
		for (String format : new String[] {"GPX", "KML", "TCX"}) {
			r.tapInList("export" + format);
			// Each export finishes with a "Saved to" message, and one of the texts must end with
			// the file's extension.
			r.host.await(() -> r.host.texts.contains("Saved to"));
			assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.endsWith("." + format.toLowerCase())));
			// The message is closed before the next format is tapped.
			r.host.tapField("button1");
		}
		// 61 positions, 30 m apart northwards, at 150 bpm; the TCX in two laps
		String gpx = exported("gpx"), kml = exported("kml"), tcx = exported("tcx");
		assertEquals(61, count(gpx, "<trkpt "));
		assertEquals(61, count(gpx, "<gpxtpx:hr>150</gpxtpx:hr>"));
		assertTrue(gpx, gpx.contains("<trkpt lat=\"50.0161878\" lon=\"8.0000000\">"));
		assertEquals(61, count(kml, "8.0000000,50."));
		assertTrue(kml, kml.contains("<name>Morning run</name>"));
		assertEquals(2, count(tcx, "<Lap "));
		assertEquals(61, count(tcx, "<HeartRateBpm><Value>150</Value></HeartRateBpm>"));
		// 61 positions 30 m apart leave 60 gaps, and 60 × 30 gives 1800 m.
		assertTrue(tcx, tcx.contains("<DistanceMeters>1800.000000000</DistanceMeters>"));
	}

	/**
	 * The file is named after the training's title and read as UTF-8.
	 */
	static String exported(String extension) throws Exception {
		return new String(Files.readAllBytes(new File(RunGPSBase.getInstance().GetExportsDir(),
				"Morning run." + extension).toPath()), StandardCharsets.UTF_8);
	}

	static int count(String text, String part) {
		// Pattern.quote keeps marks such as "<trkpt " from being read as a regex. The limit -1
		// keeps trailing empty parts, so a match at the very end still counts. For example,
		// "a<b>a" split on "a" gives three parts, so the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}

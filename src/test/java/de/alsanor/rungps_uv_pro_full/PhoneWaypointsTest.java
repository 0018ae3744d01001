/*
 * Takes one waypoint through its whole life in the phone's waypoint dialogs. After each step it
 * rereads waypoints.xml in the configuration root, and it also checks the exported GPX file. The
 * steps build on each other: the waypoint is found first by its default name and later by the name
 * typed in, so each tapText must match the latest name.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointsDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWaypointsTest {

	/**
	 * Reads the whole file as UTF-8. Each assertion calls it again, so it sees the latest write.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aWaypointMadeAtThePositionIsRenamedMovedExportedAndDeleted() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		File stored = new File(RunGPSBase.getInstance().getConfigurationRootPath(), "waypoints.xml");

		// main menu, waypoints: a new one starts at the position
		r.host.tapMenuButton();
		r.host.tap("waypointsDialog");
		r.host.tapField("button1");
		assertEquals(WaypointDialog.class, r.host.dialog().getClass());
		r.host.tapField("button1");
		assertEquals(WaypointsDialog.class, r.host.dialog().getClass());
		// Coordinates are stored with nine decimals, so the fix 50, 8 appears as 50.000000000 and
		// 8.000000000, with an empty description.
		assertTrue(read(stored), read(stored).contains("<name>Waypoint 1</name><kind>GEN</kind><description/><latitude>50.000000000</latitude><longitude>8.000000000</longitude>"));

		// name, latitude and longitude typed in
		r.tapText("Waypoint 1");
		r.host.tapField("nameButton");
		r.host.input("Old bridge");
		r.host.tapField("latitudeButton");
		r.host.input("50.01");
		r.host.tapField("longitudeButton");
		r.host.input("8.02");
		r.host.tapField("button1");
		// The typed 50.01 is stored as 50.010000000, so the input was parsed and written in the
		// same nine-decimal form.
		assertTrue(read(stored), read(stored).contains("<name>Old bridge</name><kind>GEN</kind><description/><latitude>50.010000000</latitude><longitude>8.020000000</longitude>"));

		// exported as GPX into the exports folder
		r.tapText("Old bridge");
		r.host.tapField("exportGPXButton");
		// The export file is named after the waypoint plus .gpx.
		File gpx = new File(RunGPSBase.getInstance().GetExportsDir(), "Old bridge.gpx");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Exported to:"));
		// Only the starts of the lat and lon values are checked, so any further digits in the GPX
		// output still pass.
		assertTrue(read(gpx), read(gpx).contains("lat=\"50.01") && read(gpx).contains("lon=\"8.02") && read(gpx).contains("Old bridge"));

		// deleted after the question
		r.host.tapField("button1");
		// deleteButton asks first, and the following button1 confirms the question, which leads
		// back to the list.
		r.host.tapField("deleteButton");
		r.host.tapField("button1");
		assertEquals(WaypointsDialog.class, r.host.dialog().getClass());
		assertFalse(r.host.texts.toString(), r.host.texts.contains("Old bridge"));
		// With its only waypoint gone, the file holds no waypoint element.
		assertFalse(read(stored), read(stored).contains("<waypoint>"));
	}
}

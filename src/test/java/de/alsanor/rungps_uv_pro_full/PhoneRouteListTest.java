/*
 * Fills the routes folder with a KML route, a GPX route and a file named only ".gpx", then opens
 * the route list from the navigation menu. The test narrows the list with the search filter, opens
 * the load-or-delete menu of one route and deletes it. Each step asserts on the collected screen
 * texts, and the end checks which files remain on disk.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRouteListTest {

	@Test
	public void theSearchFilterNarrowsTheRoutesAndARouteIsDeleted() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// The routes folder under the configuration root is the one the route list reads.
		File dir = new File(RunGPSBase.getInstance().getConfigurationRootPath(), Routes.DIR);
		Files.writeString(new File(dir, "lake.kml").toPath(), PhoneCartDownloadTest.KML);
		Files.writeString(new File(dir, "hill.gpx").toPath(), PhoneCartDownloadTest.GPX);
		// a file named only by its extension is listed too
		Files.writeString(new File(dir, ".gpx").toPath(), PhoneCartDownloadTest.GPX);
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("selectRouteDialog");
		// Two of the three files are listed without their extension, while the extension-only file
		// keeps ".gpx" as its name.
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("lake", "hill", ".gpx")));

		r.host.tapField("button1");
		// Upper-case input still keeps "lake" in the list, so the filter is expected to ignore
		// case.
		r.host.input("LAK");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("lake") && !r.host.texts.contains("hill"));

		r.tapInList("lake.kml");
		// The menu opens after the tap is handled, so the test polls until it is the current
		// dialog.
		r.host.await(() -> r.host.dialog() != null && r.host.dialog().getClass().getSimpleName().equals("RouteLoadOrDeleteMenu"));
		// The menu shows the route's own name from the KML and its length rounded to two decimals.
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Lake loop") && r.host.texts.contains("Distance: 2.67 km"));
		r.host.tapField("deleteButton");
		// The delete is confirmed with the first button, and afterwards the route list must be
		// showing again.
		r.host.tapField("button1");
		assertEquals("SelectRouteDialog", r.host.dialog().getClass().getSimpleName());
		assertFalse(r.host.texts.toString(), r.host.texts.contains("lake"));
		// The route's file is gone from disk while the other route's file stays.
		assertFalse(new File(dir, "lake.kml").exists());
		assertTrue(new File(dir, "hill.gpx").exists());
	}
}

/*
 * Searches for routes near a GPS fix through the server, first with none stored and then with two,
 * and loads the chosen one. An empty search ends in a message box whose OK returns to
 * FindRoutesDialog, so the same search can run again. The route list shows only the route near the
 * fix with its distance and length; choosing it saves its KML under Routes.DIR and sets it on the
 * navigator.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneFindRoutesTest {

	@Test
	public void aRouteFoundNearbyIsDownloadedAndLoaded() throws Exception {
		// Started on its own PhoneHost before the recording's host exists, because online() sets
		// static URL fields that the app reads.
		StandInServer server = new PhoneHost().online();
		PhoneRecording r = new PhoneRecording();
		r.host.fix(48.1, 11.49, 500, 0);
		r.host.tapMenuButton();
		r.host.tap("onlineServicesDialog");
		r.host.tap("findRoutesDialog");
		// nothing is found at first; back in the dialog, the search can be run again
		r.host.tapField("button1");
		// The first search runs in the background, so the test waits for the message box before
		// dismissing it.
		r.host.await(() -> r.host.dialog() instanceof UVMessageBox);
		r.host.tapField("button1");
		assertEquals("FindRoutesDialog", r.host.dialog().getClass().getSimpleName());
		server.addRoute("Lake loop", "Round the lake", PhoneCartDownloadTest.KML);
		// Every "11.5" in the KML becomes "13.5", moving the route far east of the fix so the
		// search leaves it out.
		server.addRoute("Far away", "", PhoneCartDownloadTest.KML.replace("11.5", "13.5"));
		r.host.tapField("button1");
		// The null check covers the moment between the search dialog closing and the next one
		// opening.
		r.host.await(() -> r.host.dialog() != null && !r.host.dialog().getClass().getSimpleName().equals("FindRoutesDialog"));
		assertEquals("SelectDownloadableRouteDialog", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.contains("0.74 km away, length: 2.67 km"));
		assertTrue(r.host.texts.toString(), !r.host.texts.contains("Far away"));

		r.tapText("Lake loop");
		r.host.tapField("button1");
		// The download finishes off the main thread; the navigator's route becoming non-null marks
		// it done.
		r.host.await(() -> RunGPSBase.getInstance().getNavigator().getRoute() != null);
		Route route = RunGPSBase.getInstance().getNavigator().getRoute();
		assertEquals("Lake loop", route.getName());
		assertEquals(PhoneCartDownloadTest.KML,
				Files.readString(new File(RunGPSBase.getInstance().getConfigurationRootPath(), Routes.DIR + "/Lake loop.kml").toPath()));
		// Remaining distance matches the length shown in the list, 2.67 km.
		assertEquals("2.67", r.shown("Remaining distance"));
		server.stop();
	}
}

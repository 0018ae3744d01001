/*
 * Drives the phone app from an empty start to a waypoint made at a GPS fix and uploaded, then
 * reads what the StandInServer recorded. The server and its account are set up before start(), and
 * the login is written straight into the user profile after the wizard rather than typed in.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWaypointUploadTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aWaypointIsUploadedAsPlacemarkOfTheAccount() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		// Location permission is granted before the app starts, so the fix given below can reach
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		// The profile carries the same name and password as the server account, and the owner
		// checked below must be this name.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";
		host.fix(50, 8, 120, 0);

		host.tapMenuButton();
		host.tap("waypointsDialog");
		// The first button1 opens the dialog of a new waypoint at the current position, and the
		// second closes it and stores the waypoint as Waypoint 1.
		host.tapField("button1");
		host.tapField("button1");
		new PhoneRecording(host).tapText("Waypoint 1");
		host.tapField("uploadButton");
		host.await(() -> host.dialog() instanceof UVMessageBox);
		assertTrue(host.texts.toString(), host.texts.contains("The waypoint has been uploaded."));

		// There is exactly one upload. Its lat and lng arrive as strings and are parsed, then
		// compared within 1e-9 to the fix of 50, 8.
		assertEquals(1, server.placemarks.size());
		Map<String, String> placemark = server.placemarks.get(0);
		assertEquals("ann", placemark.get("owner"));
		assertEquals("Waypoint 1", placemark.get("title"));
		assertEquals("GEN", placemark.get("placemarkSubType"));
		assertEquals(50, Double.parseDouble(placemark.get("lat")), 1e-9);
		assertEquals(8, Double.parseDouble(placemark.get("lng")), 1e-9);
	}
}

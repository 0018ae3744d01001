/*
 * Checks creating a waypoint at the map cursor. With a fix set, the map is switched to free mode
 * and moved north with the D-pad. The cursor dialog then creates a waypoint of the chosen kind.
 * waypoints.xml is read for the kind code and the coordinates, and the screen pixel at those
 * coordinates is compared with the centre pixel of the kind's icon. PhoneMapTest.map() supplies
 * the map object and PhoneMapTest.pixel() the screen lookup.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointsDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWaypointCursorTest {

	@Test
	public void aWaypointSetAtTheCursorIsStoredAndShownWithTheIconOfItsKind() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// The latitude is 50 here, so a cursor latitude above 50.0002 below shows that the pad
		// moved the map north.
		r.host.fix(50, 8, 120, 0);
		r.showScreen("map");
		// free map, moved north with the pad: the cursor is the middle of the map
		r.host.tapField(PhoneMapTest.map(), "mapConfigButton");
		r.host.tapField(PhoneMapTest.map(), "freeMapButton");
		// Four D-pad presses move the free map, and only the direction is checked.
		for (int i = 0; i < 4; i++)
			r.host.key(KeyEvent.KEYCODE_DPAD_UP);
		// The map position read here is kept as the location the waypoint must have.
		Position cursor = PhoneMapTest.map().GetMapPosition();
		assertTrue("" + cursor.latitude, cursor.latitude > 50.0002);

		r.host.tapField(PhoneMapTest.map(), "mapConfigButton");
		r.host.tapField(PhoneMapTest.map(), "cursorButton");
		// the cursor dialog takes taps a third of a second after it opened
		Thread.sleep(400);
		r.host.tap("crWP");
		assertEquals(WaypointDialog.class, r.host.dialog().getClass());
		r.host.tapField("kindSelect");
		r.host.tap("Bridge");
		// The two button1 taps close the waypoint dialog and end on WaypointsDialog, which lists
		// the new waypoint.
		r.host.tapField("button1");
		r.host.tapField("button1");
		assertEquals(WaypointsDialog.class, r.host.dialog().getClass());
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Waypoint 1"));

		String xml = new String(Files.readAllBytes(new File(RunGPSBase.getInstance().getConfigurationRootPath(), "waypoints.xml").toPath()),
				StandardCharsets.UTF_8);
		// The Bridge kind is stored as the code BRI, right after the name.
		assertTrue(xml, xml.contains("<name>Waypoint 1</name><kind>BRI</kind>"));
		// (?s) lets .* cross line breaks. The greedy leading .* picks the last latitude element in
		// the file, which is the new waypoint's, since it is the only one.
		double latitude = Double.parseDouble(xml.replaceAll("(?s).*<latitude>([^<]*)</latitude>.*", "$1"));
		double longitude = Double.parseDouble(xml.replaceAll("(?s).*<longitude>([^<]*)</longitude>.*", "$1"));
		// 1e-5 degrees of latitude is about 1.1 m.
		assertEquals(cursor.latitude, latitude, 1e-5);
		assertEquals(cursor.longitude, longitude, 1e-5);

		r.host.closeDialogs();
		// The dialogs are closed first so the map is on screen. The centre pixel of the
		// modern_wp_bri drawable must equal the screen pixel at the stored position.
		Bitmap bridge = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.modern_wp_bri);
		assertEquals(bridge.getPixel(bridge.getWidth() / 2, bridge.getHeight() / 2), PhoneMapTest.pixel(r.host.screen(), latitude, longitude));
	}
}

/*
 * Starts the app, checks that the GPS is connected and that the control bar's signal picture goes
 * from none to good after one fix, then opens the GPS dialog from the menu and reads quality,
 * dilution and coordinates from its drawn texts. signalIcon reads private fields by reflection, so
 * renaming controlBarPanel or lastGPSQuality breaks it.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGpsTest {

	/** The quality whose signal picture the control bar shows since its last paint. */
	static Object signalIcon() throws Exception {
		// Both fields are private, so they are read by reflection; a missing field throws
		// NoSuchFieldException out of the test.
		Field bar = RunGPSController.class.getDeclaredField("controlBarPanel");
		bar.setAccessible(true);
		Object panel = bar.get(RunGPSController.getInstance());
		Field quality = panel.getClass().getDeclaredField("lastGPSQuality");
		quality.setAccessible(true);
		return quality.get(panel);
	}

	@Test
	public void theGpsConnectsAtStartAndShowsItsFixes() throws Exception {
		PhoneRecording r = new PhoneRecording();
		assertTrue(RunGPSBase.getInstance().getGPS().IsConnected());
		assertEquals(GPSQuality.none, signalIcon());

		r.host.fix(50.5, 8.25, 120, 0);
		// Redraws the window so the control bar paints again and lastGPSQuality takes up the new
		// fix.
		r.host.screen();
		assertEquals(GPSQuality.good, signalIcon());

		r.host.tapMenuButton();
		r.host.tap("gpsDialog");
		assertEquals("GPSDialog2", r.host.dialog().getClass().getSimpleName());
		assertEquals("good", r.shown("Signal quality"));
		assertEquals("1.00", r.shown("Dilution of precision"));
		// Coordinates are matched as substrings, so any text containing 50.5 and 8.25 passes.
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.contains("50.5")));
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.contains("8.25")));
	}
}

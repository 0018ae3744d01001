/*
 * Gives the server three places, searches for "parten" from the online services menu, and checks
 * that Berlin is left out of the list. Picking Garmisch-Partenkirchen and then Show on map must
 * move the controller's map position to its coordinates and switch to the map screen.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.SearchPlaceDialog;
import standin.StandInServer;

/** A place found by its name is shown on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhonePlaceSearchTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aFoundPlaceIsShownOnTheMap() throws Exception {
		StandInServer server = host.online();
		server.addPlace("Garmisch-Partenkirchen", "Germany", 47.4921, 11.0958);
		server.addPlace("Partenen", "Austria", 46.9686, 10.0797);
		server.addPlace("Berlin", "Germany", 52.52, 13.405);
		// This is the same start that PhonePlacemarkLayerTest uses.
		PhoneDropboxTest.start(host);

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("searchPlace");
		host.input("parten");
		host.await(() -> host.dialog() instanceof SearchPlaceDialog);
		assertTrue(host.texts.toString(), host.texts.contains("Garmisch-Partenkirchen, Germany"));
		assertTrue(host.texts.toString(), host.texts.contains("Partenen, Austria"));
		assertTrue(host.texts.toString(), !host.texts.contains("Berlin, Germany"));

		// the rows' ids are their places in the list
		int row = host.texts.indexOf("Garmisch-Partenkirchen, Germany") < host.texts.indexOf("Partenen, Austria") ? 0 : 1;
		host.tap("" + row);
		host.tapField("showOnMapButton");
		Position shown = RunGPSController.getInstance().GetMapPosition();
		// A tolerance of 1e-6° is about 0.11 m in latitude (1e-6 × 111195 m).
		assertEquals(47.4921, shown.latitude, 1e-6);
		assertEquals(11.0958, shown.longitude, 1e-6);
		assertEquals("map", RunGPSController.getInstance().getCurrentScreen().GetScreenID());
		server.stop();
	}
}

/*
 * Gives the server an account, a place and a placemark owned by that account, then starts the app.
 * It tells the speech engine it is ready and logs in. On the map screen, with the position between
 * the two points, it turns on automatic download of the placemark layer. It then waits until both
 * names are drawn and the placemark is spoken with its distance.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import standin.StandInServer;

/** The online placemark layer draws the server's places and the user's placemarks on the map and says the nearest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhonePlacemarkLayerTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void storedPlacemarksAreDrawnAndTheNearestIsSpoken() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		server.addPlace("Isartor", "Germany", 48.1364, 11.5799);
		Map<String, String> placemark = new HashMap<>();
		placemark.put("owner", "ann");
		placemark.put("title", "Hofbraeuhaus");
		placemark.put("placemarkSubType", "RST");
		placemark.put("lat", "48.1376");
		placemark.put("lng", "11.5799");
		server.placemarks.add(placemark);
		PhoneDropboxTest.start(host);
		// The last TextToSpeech the app created gets SUCCESS through its init listener, so later
		// announcements reach its spoken list.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		host.account("ann", "secret1");
		host.tapField("button1");
		host.closeDialogs();

		host.tapBar("screenSelectButton");
		host.tap("userScreen_map");
		// The fix is 0.0005° south of the placemark's 48.1376, which is 0.0005 × 111195 ≈ 55.6 m;
		// the speech must state 55 m. The Isartor lies 0.0007° south of the fix.
		host.fix(48.1371, 11.5799, 520, 0);
		Object map = RunGPSController.getInstance().getCurrentActiveMapPanel();
		host.tapField(map, "mapConfigButton");
		host.tapField(map, "mapLayersButton");
		host.tapField("onlinePlacemarksAutomaticDownloadCheckbox");
		// Back closes the dialog as its Close button does, keeping the layer
		host.key(KeyEvent.KEYCODE_BACK);

		// the layer's poller asks the server every 4 s around the map's centre
		host.await(() -> {
			// Each try redraws the screen, so host.texts holds what is drawn now rather than what
			// the previous try saw.
			host.screen();
			return host.texts.contains("Hofbraeuhaus") && host.texts.contains("Isartor");
		});
		assertTrue(host.texts.toString(), host.texts.contains("Hofbraeuhaus") && host.texts.contains("Isartor"));
		String said = PhoneWikipediaSpeechTest.awaitSpoken(host, "Hofbraeuhaus");
		// The spoken text must carry the title in quotes, then the distance, then Trans.t(512).
		assertTrue(said, said.contains(": \"Hofbraeuhaus\", 55 m " + Trans.t(512)));
		server.stop();
	}
}

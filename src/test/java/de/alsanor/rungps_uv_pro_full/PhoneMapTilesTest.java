package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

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
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MapPanel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMapTilesTest {
	PhoneHost host = new PhoneHost();

	/**
	 * Starts the app with the stand-in server as the tile source of the OpenStreetMap entry of
	 * maps.xml: the first start writes the file, the user points it at the server, and the app
	 * reads it when started again.
	 */
	static PhoneHost startWithTilesFrom(PhoneHost host, StandInServer server) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		File maps = new File(MapSourceRegistry.GetFilePath());
		String xml = new String(Files.readAllBytes(maps.toPath()), StandardCharsets.UTF_8);
		Files.write(maps.toPath(), xml.replace("https://tile.openstreetmap.org/", server.url()).getBytes(StandardCharsets.UTF_8));
		return host.restart();
	}

	/** Dark pixels drawn in the map between its zoom slider and its scale bar: the tiles' frames and writing. */
	static int darkPixels(PhoneHost host) {
		Bitmap screen = host.screen();
		MapPanel map = PhoneMapTest.map();
		int n = 0;
		for (int x = map.getX(); x < map.getX() + map.getWidth(); x++)
			for (int y = map.getY() + map.getHeight() / 8; y < map.getY() + map.getHeight() * 7 / 8; y++)
				if (Math.max(Math.max((screen.getPixel(x, y) >> 16) & 255, (screen.getPixel(x, y) >> 8) & 255), screen.getPixel(x, y) & 255) < 80)
					n++;
		return n;
	}

	/** Waits until the map shows tiles and no more come in for half a second, and gives its dark pixels. */
	int drawnWhenAllTilesAreIn() throws Exception {
		int last = -1;
		for (int i = 0; i < 40; i++) {
			Thread.sleep(500);
			host.run(1);
			int now = darkPixels(host);
			if (now > 0 && now == last) return now;
			last = now;
		}
		throw new AssertionError("no tiles drawn: " + last);
	}

	@Test
	public void tilesFromTheServerAreStoredAndDrawnAgainWhenTheServerIsGone() throws Exception {
		StandInServer server = host.online();
		host = startWithTilesFrom(host, server);
		host.fix(50, 8, 120, 0);
		new PhoneRecording(host).showScreen("map");
		assertEquals(0, darkPixels(host));

		// the map items (key 8 on the map): download tiles automatically
		host.key(15);
		host.tapField("osmAutomaticDownloadCheckbox");
		host.tapField("button1");
		// the tile of zoom 17 under the position, as the server draws it
		File tile = new File(MapImage.GetDir(), ".osm/17/68448/44452.png");
		int drawn = drawnWhenAllTilesAreIn();
		assertTrue(tile.exists());
		assertTrue("" + drawn, drawn > 1000);

		server.stop();
		host = host.restart();
		host.fix(50, 8, 120, 0);
		new PhoneRecording(host).showScreen("map");
		assertEquals(drawn, darkPixels(host));
	}
}

/*
 * Starts the app with its map tiles taken from the server given by host.online(). It opens the
 * map's layer tools and the manager of the chosen map, and downloads the tiles of the shown area.
 * The PNG count under the .osm cache folder must match the download message, with one folder per
 * zoom from 6 to 17. Emptying the cache from the same manager must then leave no tiles.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.OnlineMapManagerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.OSMDownloadDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneOnlineMapManagerTest {
	PhoneHost host = new PhoneHost();

	/**
	 * A missing folder counts as 0 tiles, because Files.walk throws on a path that does not exist.
	 * try-with-resources closes the walk's stream.
	 */
	static long tiles(File dir) throws IOException {
		if (!dir.exists()) return 0;
		try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			return files.filter(p -> p.toString().endsWith(".png")).count();
		}
	}

	@Test
	public void theTilesOfTheShownAreaAreDownloadedAtAllZoomsAndTheCacheIsEmptied() throws Exception {
		StandInServer server = host.online();
		host = PhoneMapTilesTest.startWithTilesFrom(host, server);
		host.fix(50, 8, 120, 0);
		new PhoneRecording(host).showScreen("map");

		// the map's tools: layers, manage the chosen map, download now
		host.tapField(PhoneMapTest.map(), "mapConfigButton");
		host.tapField(PhoneMapTest.map(), "mapLayersButton");
		host.tapField("manageSelectedMapButton");
		assertEquals(OnlineMapManagerDialog.class, host.dialog().getClass());
		host.tapField("downloadNowButton");
		// await polls until the download dialog is shown. After button1 confirms it, the second
		// await polls until the result message box appears.
		host.await(() -> host.dialog() instanceof OSMDownloadDialog);
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);
		File cache = new File(MapImage.GetDir(), ".osm");
		long stored = tiles(cache);
		// The message may be drawn in several pieces, so they are joined with spaces before
		// searching. The expected count is what is on disk: with 40 tiles stored, the text must
		// read "40 of 40".
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(stored + " of " + stored + " map tiles have been downloaded."));
		// zoom 6 to 17, at least one tile each
		assertEquals(12, cache.list().length);

		host.tapField("button1");
		assertEquals(OnlineMapManagerDialog.class, host.dialog().getClass());
		host.tapField("emptyCacheButton");
		host.tapField("button1");
		// Emptying is awaited by the size line the manager draws, not by the files on disk.
		host.await(() -> host.texts.contains("0 KB (0 files)"));
		assertEquals(0, tiles(cache));
	}
}

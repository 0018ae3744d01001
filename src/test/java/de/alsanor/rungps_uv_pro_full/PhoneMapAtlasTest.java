/*
 * Builds a .ratlas zip in the app's map folder, then checks that the map layers dialog lists it
 * and that choosing it draws its tiles under a fix at 50 N, 8 E with its title shown. The atlas
 * manager must show the zoom range and delete the file. The atlas is written before PhoneRecording
 * starts the app.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.RunGPSAtlasFile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MapLayersDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.RatlasMapManagerDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMapAtlasTest {

	@Test
	public void anAtlasInTheMapsFolderIsListedDrawnAndDeleted() throws Exception {
		// the atlas: zoom 15 to 17, blue tiles at zoom 17 around 50 N, 8 E
		Application app = RuntimeEnvironment.getApplication();
		ThisApplicationSettings.init(app);
		ConfigurationRootPath.setContext(app);
		File dir = new File(RunGPSBase.getInstance().getConfigurationRootPath(), MapImage.DIR_NAME);
		dir.mkdirs();
		// Every pixel of the 256 × 256 tile is 0x3366cc, so any pixel drawn from the atlas reads
		// back as 0xff3366cc.
		BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 256; y++)
			for (int x = 0; x < 256; x++)
				tile.setRGB(x, y, 0x3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(tile, "png", png);
		File atlas = new File(dir, "hills.ratlas");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(atlas))) {
			zip.putNextEntry(new ZipEntry(RunGPSAtlasFile.NODES_ENTRY));
			zip.write("/0/0/3=Hills survey\n/0/1/1=15\n/0/1/2=17\n".getBytes(StandardCharsets.UTF_8));
			// 4 × 5 = 20 tiles at zoom 17; with the usual web-map tiling 8 E lies in column 68448
			// and 50 N in row 44452, both inside these ranges.
			for (int x = 68447; x <= 68450; x++)
				for (int y = 44450; y <= 44454; y++) {
					zip.putNextEntry(new ZipEntry("17/" + x + "/" + y + ".png"));
					zip.write(png.toByteArray());
				}
		}

		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.showScreen("map");
		r.host.tapField(PhoneMapTest.map(), "mapConfigButton");
		r.host.tapField(PhoneMapTest.map(), "mapLayersButton");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("hills (ratlas)"));
		r.host.tap("hills.ratlas");
		r.host.tapField("button2");
		r.host.run(1);
		Bitmap screen = r.host.screen();
		// 50.0005 N, 8.0005 E falls within the covered tiles, and the colour comes back with full
		// alpha.
		assertEquals(0xff3366cc, PhoneMapTest.pixel(screen, 50.0005, 8.0005));
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Hills survey"));

		// its manager shows what the atlas says of itself and deletes it
		r.host.tapField(PhoneMapTest.map(), "mapConfigButton");
		r.host.tapField(PhoneMapTest.map(), "mapLayersButton");
		r.host.tapField("manageSelectedMapButton");
		assertEquals(RatlasMapManagerDialog.class, r.host.dialog().getClass());
		assertTrue(r.host.texts.toString(), r.host.texts.contains("15 - 17"));
		r.host.tapField("deleteFileButton");
		// Confirms the delete; the dialog then returns to the layers list, which no longer names
		// the atlas.
		r.host.tapField("button1");
		assertFalse(atlas.exists());
		assertEquals(MapLayersDialog.class, r.host.dialog().getClass());
		assertFalse(r.host.texts.toString(), r.host.texts.contains("hills (ratlas)"));
	}
}

package de.alsanor.framework.rungps.coreuv.data.map_images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * A map image named "x.ratlas/z/x/y.png" is read from the offline atlas x.ratlas in the map image
 * directory, and opening the atlas sets the map source's zoom range and copyright.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevAtlasTileTest {

	@Test
	public void tileIsReadFromAtlas() throws Exception {
		// A null root keeps whatever data root ConfigurationRootPath finds, so the atlas is
		// written under that root and not under a temporary folder.
		RunGPSBase base = Models.Start(null);

		BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 256; y++)
			for (int x = 0; x < 256; x++)
				tile.setRGB(x, y, 0x3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(tile, "png", png);

		File dir = new File(base.getConfigurationRootPath(), MapImage.DIR_NAME);
		dir.mkdirs();
		// Closing the stream at the end of the try block finishes the zip, so both entries can be
		// read when MapImage opens the file.
		try (ZipOutputStream zip = new ZipOutputStream(
				new FileOutputStream(new File(dir, "alps.ratlas")))) {
			zip.putNextEntry(new ZipEntry(RunGPSAtlasFile.NODES_ENTRY));
			zip.write("/0/0/3=Map data: test\n/0/1/1=10\n/0/1/2=15\n"
					.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("14/8529/5683.png"));
			zip.write(png.toByteArray());
		}

		Bitmap image = new MapImage("alps.ratlas/14/8529/5683.png").getImage();

		assertNotNull(image);
		assertEquals(256, image.getWidth());
		// getPixel returns ARGB, so the opaque colour 0x3366cc reads back with alpha 0xff as
		// 0xff3366cc.
		assertEquals(0xff3366cc, image.getPixel(100, 100));
		MapSource source = base.getMapImages().GetOSMTilesManager().mapSource;
		assertEquals(10, source.minZoom);
		assertEquals(15, source.maxZoom);
		assertEquals("Map data: test", source.copyright);
	}
}

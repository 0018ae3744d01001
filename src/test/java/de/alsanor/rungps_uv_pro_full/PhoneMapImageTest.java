/*
 * Checks that a plain image with a GPX file of its corners beside it is found by the map scan,
 * gets park.xml written next to it and is drawn at its place on the map.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MapsListDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMapImageTest {

	@Test
	public void aMapImageCalibratedByAGpxFileIsFoundByTheScanAndDrawnInPlace() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.showScreen("map");

		// a green image of 300 x 300 px, its corners in a GPX file beside it
		File dir = new File(MapImage.GetDir());
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				image.setRGB(x, y, 0x21a242);
		ImageIO.write(image, "png", new File(dir, "park.png"));
		try (FileWriter w = new FileWriter(new File(dir, "park.gpx"))) {
			// The corners span 0.002° each way around 50 N, 8 E, so 50.0005, 8.0005 lands about
			// 225 px from the left and 75 px from the top of the image.
			w.write("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
					+ " <wpt lat=\"50.001\" lon=\"7.999\"><name>NW</name></wpt>\n"
					+ " <wpt lat=\"49.999\" lon=\"8.001\"><name>SE</name></wpt>\n</gpx>\n");
		}

		// the map items (key 8 on the map): scan for maps
		r.host.key(15);
		r.host.tapField("scanForMapsButton");
		r.host.await(() -> r.host.dialog() instanceof MapsListDialog);
		assertTrue(r.host.texts.toString(), r.host.texts.contains("1 maps"));
		assertTrue(r.host.texts.toString(), r.host.texts.contains("park.png"));
		// The scan leaves park.xml beside the image.
		assertTrue(new File(dir, "park.xml").exists());

		// With the dialogs closed the map is drawn again, and the pixel at 50.0005, 8.0005 must
		// carry the image's green at full alpha.
		r.host.closeDialogs();
		assertEquals(0xff21a242, PhoneMapTest.pixel(r.host.screen(), 50.0005, 8.0005));
	}
}

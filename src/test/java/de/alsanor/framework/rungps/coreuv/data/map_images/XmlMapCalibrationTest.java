/*
 * Starts the models on a temporary root and puts a 300 by 400 PNG and a .gpx file with the same
 * base name into the map image directory, then calls Load twice. The first Load counts one import
 * and writes park.xml. The second counts none but still holds the one image, whose corners come
 * from that descriptor.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A map image with a .gpx calibration file is imported: its corners come from the waypoints and
 * are kept in the new .xml descriptor, which the next load reads.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlMapCalibrationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gpxCalibrationIsImportedAndKept() throws Exception {
		RunGPSBase base = Models.Start(tmp.getRoot());

		File dir = new File(MapImage.GetDir());
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "park.png"));
		try (FileWriter w = new FileWriter(new File(dir, "park.gpx"))) {
			// The SE waypoint comes before NW, so the corners checked below do not just follow
			// waypoint order: upper left gets NW's 48.2, 11.4 and lower right gets SE's 48.1,
			// 11.6.
			w.write("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
					+ " <wpt lat=\"48.1\" lon=\"11.6\"><name>SE</name></wpt>\n"
					+ " <wpt lat=\"48.2\" lon=\"11.4\"><name>NW</name></wpt>\n</gpx>\n");
		}

		MapImages images = base.getMapImages();
		assertEquals(1, images.Load());
		assertTrue(new File(dir, "park.xml").exists());

		assertEquals(0, images.Load());
		assertEquals(1, images.size());
		MapImage m = images.get(0);
		assertEquals(48.2, m.upperLeftCorner.latitude, 1e-9);
		assertEquals(11.4, m.upperLeftCorner.longitude, 1e-9);
		assertEquals(48.1, m.lowerRightCorner.latitude, 1e-9);
		assertEquals(11.6, m.lowerRightCorner.longitude, 1e-9);
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;

/** The route list shows a route file whose name is only its extension beside the others. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRouteListTest {

	@Test
	public void aRouteNamedOnlyByItsExtensionIsListed() throws Exception {
		PhoneRecording r = new PhoneRecording();
		String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"50\" lon=\"8\"/>"
				+ "<trkpt lat=\"50.01\" lon=\"8\"/></trkseg></trk></gpx>";
		String dir = new Routes().getDirPath();
		Files.write(new File(dir, ".gpx").toPath(), gpx.getBytes());
		Files.write(new File(dir, "park.gpx").toPath(), gpx.getBytes());
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("selectRouteDialog");
		assertEquals("SelectRouteDialog", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of(".gpx", "park")));
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MapPanel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMapTest {

	/** The map panel of the map screens. */
	static MapPanel map() {
		return (MapPanel) InfoButtonRegistry.GetInstance().GetButtonInfoDataByType("map").GetDisplayPanel();
	}

	/** The pixel of the screen drawn last at the place on the earth, as the map panel projects it. */
	static int pixel(Bitmap screen, double latitude, double longitude) {
		Position p = new Position();
		p.latitude = latitude;
		p.longitude = longitude;
		MapPanel map = map();
		Coord2I c = map.mapPainter.Earth2Screen(p, ReferencePosition.GetReferencePosition(false));
		assertTrue(c.x + "," + c.y, c.x > 0 && c.x < map.getWidth() && c.y > 0 && c.y < map.getHeight());
		return screen.getPixel(map.getX() + c.x, map.getY() + map.getHeight() - c.y);
	}

	@Test
	public void theMapShowsTheRecordedTrackWithItsLapAndFitsItWholeInFullMode() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 10);
		r.tapText("Lap");
		r.run(11, 30);
		r.stop();

		r.showScreen("map");
		r.host.tapField(map(), "mapConfigButton");
		r.host.tapField(map(), "fullMapButton");
		assertEquals(MapMode.Full, map().mapPainter.getMapMode());
		Bitmap screen = r.host.screen();
		// the track, 300 m northwards, in its colour from one end to the other; the lap's marker carries the number of the next lap
		for (int i = 2; i <= 28; i += 2)
			assertEquals("point " + i, Color.rgb(111, 113, 193), pixel(screen, 50 + (i + 0.5) * PhoneRecording.STEP, 8));
		assertTrue(r.host.texts.toString(), r.host.texts.contains("2"));
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrailMapTest {
	/** 30 m eastwards at 50 N in degrees of longitude. */
	static final double EAST = 30 / 71474.0;

	/**
	 * 80 m northwards along the longitude, from start to stop. The trail map keeps only fixes that
	 * come no faster than 125 km/h by the wall clock, which stamps them, hence the pause before each.
	 */
	static void record(PhoneRecording r, double longitude) throws Exception {
		r.host.fix(50, longitude, 120, 0);
		r.start();
		for (int i = 1; i <= 8; i++) {
			Thread.sleep(400);
			r.host.fix(50 + i * PhoneRecording.STEP, longitude, 120, 10 + i % 2 * 0.5);
		}
		r.stop();
	}

	/** Whether the map, centred 30 m east of the track, draws the trail map's grey where the track ran. */
	static void assertTrailShown(PhoneRecording r, double longitude) throws Exception {
		r.host.fix(50 + 4 * PhoneRecording.STEP, longitude + EAST, 120, 0);
		Bitmap screen = r.host.screen();
		for (int i = 2; i <= 5; i++) {
			int pixel = PhoneMapTest.pixel(screen, 50 + (i + 0.5) * PhoneRecording.STEP, longitude);
			assertTrue("point " + i + " at " + longitude + ": " + Integer.toHexString(pixel),
					pixel == Color.LTGRAY || pixel == Color.rgb(194, 194, 194));
		}
	}

	@Test
	public void tracksOnBothSidesOfTheMeridianStayApartInTheTrailMap() throws Exception {
		PhoneRecording r = new PhoneRecording();
		record(r, -0.115);
		record(r, 0.115);
		// the training goes into the trail map when the app ends
		r = new PhoneRecording(r.host.restart());
		r.showScreen("map");
		r.host.tapField(PhoneMapTest.map(), "zoomPlusBox");
		r.host.tapField(PhoneMapTest.map(), "zoomPlusBox");
		assertTrailShown(r, -0.115);
		assertTrailShown(r, 0.115);
	}
}

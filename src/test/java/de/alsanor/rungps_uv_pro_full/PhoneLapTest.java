/*
 * Records 30 steps with a lap taken after step 10, then checks the saved lap count, the laps
 * screen and the lap distance display.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLapTest {

	@Test
	public void theLapButtonGivesTwoLapsShownOnTheLapsScreen() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 10);
		r.tapText("Lap");
		r.run(11, 30);
		r.stop();

		File dir = new File(PhoneRecording.training().getTrainingDirFilePath());
		assertEquals("1", PhoneRecording.xml(dir, "numberOfLaps"));
		r.showScreen("laps");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Lap 1 / 2"));
		// Steps 1 to 10 make the first lap's 0.00 to 0.10 km, and steps 11 to 30 give the 0.20 km
		// the lap distance shows.
		assertTrue(r.host.texts.toString(), r.host.texts.contains("0.00 km - 0.10 km"));
		// the lap displays show the last lap until another is chosen
		assertEquals("0.20", r.shown("Lap distance"));
	}
}

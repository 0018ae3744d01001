/*
 * Records a training through PhoneRecording with laps by distance switched on at 100 m, then opens
 * the laps screen. It checks that a second lap has begun and that the first lap's stored distance
 * lies just above the set distance.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAutoLapTest {

	@Test
	public void aLapIsTakenAfterTheConfiguredDistance() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// the settings as the settings dialog stores them: laps by distance, every 0.1 km
		Configuration conf = RunGPSBase.getInstance().getConfiguration();
		conf.setDistanceLapDetection(true);
		// The distance is in metres: 100 is the 0.1 km the dialog offers.
		conf.setDistanceLapDetectionDistance(100);
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 15);
		r.stop();

		r.showScreen("laps");
		// "Lap 1 / 2" shows that the first lap is closed and a second one has begun.
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Lap 1 / 2"));
		double lap = PhoneRecording.training().getLaps().get(0).lapDistance;
		// A lap closes at the first position past 100 m, so its distance is over 100 and under
		// 111, not exactly 100.
		assertTrue("lap of " + lap, lap > 100 && lap < 111);
	}
}

/*
 * Chooses sports from the sport bar button and checks the tracking mode and GPS state that each
 * choice sets. Spinning gives the indoor pedometer with GPS off, and hiking gives outdoor with GPS
 * on. A short recording made with hiking is then expected to store "hiking" in the training's
 * "sport" element.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSportTest {

	@Test
	public void aChosenSportSetsTheTrackingModeAndIsStoredWithTheTraining() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.tapBar("sportSelectButton");
		r.tapInList("spinning");
		assertEquals(TrackingModePhone.Mode.indoorPedometer, TrackingModePhone.getInstance().get());
		assertFalse(RunGPSBase.getInstance().getGPS().IsConnected());

		r.host.tapBar("sportSelectButton");
		r.tapInList("hiking");
		assertEquals(TrackingModePhone.Mode.outdoor, TrackingModePhone.getInstance().get());
		assertTrue(RunGPSBase.getInstance().getGPS().IsConnected());
		// The fix is given before the start so the recording has a position.
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 10);
		r.stop();
		// Reads the "sport" element of the stored training files through PhoneRecording.xml.
		assertEquals("hiking", PhoneRecording.xml(new File(PhoneRecording.training().getTrainingDirFilePath()), "sport"));
	}
}

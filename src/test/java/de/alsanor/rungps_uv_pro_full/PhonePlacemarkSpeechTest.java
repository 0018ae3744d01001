package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhonePlacemarkSpeechTest {

	/** A waypoint 111 m from the GPS position is announced with its kind, name, distance and description. */
	@Test
	public void aNearbyWaypointIsAnnounced() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// the device's speech engine reports that it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Waypoint w = new Waypoint();
		w.name = "Old mill";
		w.kind = "GEN";
		w.description = "built 1820";
		w.position.latitude = 50.001;
		w.position.longitude = 8;
		RunGPSBase.getInstance().getWaypoints().Add(w);
		// fixes at the same place until the speaker has said something
		for (int i = 0; i < 40 && shadowOf(tts).getSpokenTextList().isEmpty(); i++) {
			r.host.fix(50, 8, 120, 0);
			Thread.sleep(200);
		}

		assertTrue(shadowOf(tts).getSpokenTextList().toString(),
				shadowOf(tts).getSpokenTextList().contains("Waypoint General: \"Old mill\", 111 m away . built 1820"));
	}
}

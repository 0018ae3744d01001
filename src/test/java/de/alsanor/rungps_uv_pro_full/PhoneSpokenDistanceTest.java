/*
 * Chooses "Every 1 km" in the voice dialog, records past the first kilometre and checks that the
 * speech engine was asked to say the distance. The test reads the spoken texts from Robolectric's
 * TextToSpeech shadow.
 */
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSpokenDistanceTest {

	/** With "every 1 km" chosen in the voice dialog, the summary after the first kilometre says the distance. */
	@Test
	public void passingAKilometreSpeaksTheDistance() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// the device's speech engine reports that it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		r.host.tapMenuButton();
		r.host.tap("voiceDialog");
		r.host.tapField("frequencySelect");
		r.host.tap("Every 1 km");
		r.host.tapField("button1");
		r.host.tapField("button1");
		// A position fix is given before the start.
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 101);
		// Waits for any spoken text that starts with "Distance".
		r.host.await(() -> shadowOf(tts).getSpokenTextList().stream().anyMatch(s -> s.startsWith("Distance")));
		// The text must have the form "Distance 1.0d km", for example "Distance 1.03 km". The
		// failure message lists all spoken texts.
		assertTrue(shadowOf(tts).getSpokenTextList().toString(),
				shadowOf(tts).getSpokenTextList().stream().anyMatch(s -> s.matches("Distance 1\\.0\\d km")));
	}
}

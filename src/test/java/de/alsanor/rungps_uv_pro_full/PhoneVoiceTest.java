/*
 * Checks the voice dialog's test button against Robolectric's TextToSpeech shadow. After the app
 * starts, the engine's init listener is called with SUCCESS. The volume is then lowered with taps
 * and the test button is pressed. The spoken text, the volume parameter of the last call and the
 * engine language are read from the shadow.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneVoiceTest {

	/** With the volume lowered to 50 % in the voice dialog, "Test voice" speaks in English at that volume. */
	@Test
	public void testVoiceSpeaksAtTheChosenVolume() throws Exception {
		PhoneHost host = new PhoneHost();
		host.start();
		host.finishWizard();
		// the device's speech engine reports that it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		host.tapMenuButton();
		host.tap("voiceDialog");
		UVGuiObject volume = host.field("volumeSelect");
		host.scrollTo(volume);
		// Ten taps on the left quarter of the volume selector, at mid-height, step it down ten
		// times.
		for (int i = 0; i < 10; i++)
			host.tapAt(volume.getX() + volume.getWidth() / 4, volume.getY() + volume.getHeight() / 2);
		host.tapField("testButton");
		// Speaking happens after the tap returns, so the test waits until the shadow has recorded
		// some text.
		host.await(() -> !shadowOf(tts).getSpokenTextList().isEmpty());

		assertEquals("[1 2 3 4 5]", shadowOf(tts).getSpokenTextList().toString());
		// The volume parameter must be 127 / 255 ≈ 0.498, compared within 1e-6.
		assertEquals(127 / 255f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 1e-6);
		assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
	}
}

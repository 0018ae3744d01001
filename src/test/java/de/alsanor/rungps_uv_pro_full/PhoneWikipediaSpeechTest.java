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

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import standin.StandInServer;

/** With Wikipedia articles switched on in the voice settings, the nearest article is spoken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWikipediaSpeechTest {
	PhoneHost host = new PhoneHost();

	/** Waits, letting the app's timer tick, until the text-to-speech service was given a sentence with the text. */
	static String awaitSpoken(PhoneHost host, String text) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			for (String s : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList())
				if (s.contains(text)) return s;
			host.run(1);
			Thread.sleep(100);
		}
		throw new AssertionError("not spoken: " + text);
	}

	@Test
	public void theNearestArticleIsSpoken() throws Exception {
		StandInServer server = host.online();
		server.addArticle("en", "Peterskirche", "The oldest church of the city.", "https://en.wikipedia.org/wiki/Peterskirche", 48.1365, 11.5755);
		PhoneDropboxTest.start(host);
		// the text-to-speech service reports it is ready
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		host.tapMenuButton();
		host.tap("voiceDialog");
		host.tapField("wikipediaArticlesCheckbox");
		host.closeDialogs();

		host.fix(48.1366, 11.5756, 520, 0);
		// the app's timer asks for the articles, the answer comes on a worker thread, a later tick speaks
		String said = awaitSpoken(host, "Peterskirche");
		assertTrue(said, said.startsWith(VoiceTrans.t(550) + ": \"Peterskirche\""));
		assertTrue(said, said.endsWith("The oldest church of the city."));
		server.stop();
	}
}

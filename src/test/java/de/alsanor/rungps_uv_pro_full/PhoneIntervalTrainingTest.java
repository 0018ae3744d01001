/*
 * Checks that an interval training built in its dialog, saved under a name, reset and loaded back
 * is spoken in order during a recording, and that deleting it removes its file. Dialogs are driven
 * through PhoneHost taps, the recording through PhoneRecording fixes, and announcements are read
 * from the shadow TextToSpeech's spoken list, where said finds their order.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneIntervalTrainingTest {

	/**
	 * Two distance intervals (0.2 and 1.0 km) saved as "Hills", the dialog reset, "Hills" loaded
	 * again: a training announces the first interval at its start and the second after 200 m.
	 * Deleting "Hills" removes its file.
	 */
	@Test
	public void savedAndLoadedIntervalsAreAnnounced() throws Exception {
		PhoneRecording r = new PhoneRecording();
		PhoneHost host = r.host;
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Completes the speech engine's initialisation with success before the dialogs are used;
		// the announcements checked below come from this same instance's spoken-text list.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		host.tapMenuButton();
		host.tap("intervalTraining");
		host.tapField("enableIntervalTraining");
		host.tapField("switchModeButton");
		host.tapField("addButton");
		// the first interval down from 1.0 to 0.2 km with the left half of its select
		UVGuiObject first = (UVGuiObject) ((List<?>) PhoneHost.field(host.dialog(), "distanceSelects")).get(0);
		host.scrollTo(first);
		// Eight taps at a quarter of the select's width take it from 1.0 to 0.2 km, 0.1 km a tap.
		for (int i = 0; i < 8; i++)
			host.tapAt(first.getX() + first.getWidth() / 4, first.getY() + first.getHeight() / 2);
		host.tapField("saveButton");
		host.input("Hills");
		host.tapField("resetButton");
		host.tapField("button1");
		host.tap("lod_Hills");
		host.tapField("loadButton");
		host.tapField("button1");

		host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 25);
		host.await(() -> shadowOf(tts).getSpokenTextList().stream().anyMatch(s -> s.startsWith("Interval 2")));
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		int one = said(spoken, "Interval 1  Distance 0.20 km Speed 10.0 KMH to 15.0 KMH");
		// Both announcements must be present and the second later in the list; a missing second
		// gives -1 and fails the comparison.
		assertTrue(spoken.toString(), one >= 0 && said(spoken, "Interval 2  Distance 1.00 km") > one);

		host.tapMenuButton();
		host.tap("intervalTraining");
		host.tap("lod_Hills");
		host.tapField("deleteButton");
		assertFalse(new File(IntervalTraining.GetDir(), "Hills.iml").exists());
		assertFalse(host.texts.contains("Hills"));
	}

	/**
	 * Returns the index of the first spoken text beginning with start, or -1 when none does, so
	 * two announcements can be ordered.
	 */
	static int said(List<String> spoken, String start) {
		for (int i = 0; i < spoken.size(); i++)
			if (spoken.get(i).startsWith(start)) return i;
		return -1;
	}
}

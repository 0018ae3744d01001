package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRouteFollowTest {
	/** 10 m eastwards in degrees of longitude at latitude 50. */
	static final double EAST = 10 / 71474.0;

	/**
	 * Writes corner.gpx into the routes folder as a user copies it there: 400 m northwards from
	 * 50/8 in points 10 m apart, then 400 m eastwards.
	 */
	static void writeCornerRoute() throws Exception {
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx><trk><name>Corner</name><trkseg>");
		for (int i = 0; i <= 40; i++)
			gpx.append("<trkpt lat=\"").append(50 + i * PhoneRecording.STEP).append("\" lon=\"8\"><ele>120</ele></trkpt>");
		for (int i = 1; i <= 40; i++)
			gpx.append("<trkpt lat=\"").append(50 + 40 * PhoneRecording.STEP).append("\" lon=\"").append(8 + i * EAST)
					.append("\"><ele>120</ele></trkpt>");
		gpx.append("</trkseg></trk></gpx>");
		Files.writeString(new File(RunGPSBase.getInstance().getConfigurationRootPath(), Routes.DIR + "/corner.gpx").toPath(), gpx);
	}

	/** Lets the speech engine report that it is ready, as Android does once it has bound it. */
	static void speechReady() {
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** Loads the route through the navigation menu's route list, the reverse box as given. */
	static void loadRoute(PhoneRecording r, String file, boolean reverse) throws Exception {
		r.host.tapMenuButton();
		r.host.tap("navigateDialog");
		r.host.tap("selectRouteDialog");
		r.tapInList(file);
		r.host.await(() -> r.host.dialog() != null && r.host.dialog().getClass().getSimpleName().equals("RouteLoadOrDeleteMenu"));
		if (reverse) r.host.tapField("reverseRouteCheckbox");
		r.host.tapField("loadButton");
		r.host.await(() -> r.host.dialog() == null);
	}

	@Test
	public void aGpxRouteIsFollowedItsTurnAnnouncedAndTheRemainingDistanceFalls() throws Exception {
		PhoneRecording r = new PhoneRecording();
		speechReady();
		writeCornerRoute();
		r.host.fix(50, 8, 120, 0);
		loadRoute(r, "corner.gpx", false);
		assertEquals("0.80", r.shown("Remaining distance"));
		assertEquals("Corner", PhoneRecording.training().getName());

		r.start();
		for (int i = 1; i <= 20; i++)
			r.host.fix(50 + i * PhoneRecording.STEP, 8, 120, 10 + i % 2 * 0.5);
		r.host.screen();
		assertEquals("0.60", r.shown("Remaining distance"));
		// the heading panel: the distance to the turn and the position in the route
		assertTrue(r.host.texts.toString(), r.host.texts.contains("200 m") && r.host.texts.contains("2/3"));
		for (int i = 21; i <= 38; i++)
			r.host.fix(50 + i * PhoneRecording.STEP, 8, 120, 10 + i % 2 * 0.5);
		// the speaker speaks on its own thread, the latest sentence first
		List<String> turn = List.of("In 200 m turn  right", "In 100 m turn  right", " turn  right");
		r.host.await(() -> spoken().containsAll(turn));
		assertTrue(spoken().toString(), spoken().containsAll(turn));
		for (int i = 1; i <= 10; i++)
			r.host.fix(50 + 40 * PhoneRecording.STEP, 8 + i * EAST, 120, 10 + i % 2 * 0.5);
		r.host.screen();
		assertEquals("0.30", r.shown("Remaining distance"));
	}
}

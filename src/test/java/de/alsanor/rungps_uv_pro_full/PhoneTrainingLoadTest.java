package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

/**
 * A stored training loaded from its info in the log becomes the shown training: the screens show
 * its values, its laps, its speed diagram, turned to its heart rate by the diagram's settings,
 * and the time it spent in each heart rate zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingLoadTest {

	@Test
	public void aLoadedTrainingShowsItsValuesLapsDiagramAndHeartRateZones() throws Exception {
		PhoneRecording r = new PhoneRecording();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 7);
		File dir = PhoneHost.storeTraining(today, 10, 150, "Morning run");
		r.openTraining(dir);
		r.tapInList("load");
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.contains("The training has been loaded."));
		r.host.tapField("button1");
		assertEquals(dir.getPath(), PhoneRecording.training().getTrainingDirFilePath());
		assertEquals("1.80", r.shown("Distance"));
		assertEquals("0:10:00", r.shown("Training time"));

		r.showScreen("laps");
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Lap 1 / 2", "0.00 km - 0.90 km")));
		assertEquals("0.90", r.shown("Lap distance"));
		assertEquals("0:05:00", r.shown("Lap time"));
		r.host.tapField(InfoButtonRegistry.GetInstance().GetButtonInfoDataByType("lapSelect").GetDisplayPanel(), "rightButton");
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Lap 2 / 2", "0.90 km - 1.80 km")));
		assertEquals("0.90", r.shown("Lap distance"));

		// the diagram's speed axis runs up to the training's 10.8 km/h
		r.showScreen("diagram");
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Speed km/h", "10.8", "0.0")));

		// its settings (key 8) turn it to the heart rate against time
		r.host.key(KeyEvent.KEYCODE_8);
		for (String[] choice : new String[][] {{"xTypeSelect", "Time"}, {"yTypeSelect", "Heart rate"}}) {
			r.host.tapField(choice[0]);
			r.tapInList(choice[1]);
			r.host.tapField("button1");
		}
		r.host.tapField("followCheckbox");
		r.host.tapField("button1");
		// the first minute from the start, as the follow box is cleared
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Heart rate bpm", "150", "0:00", "0:52")));

		// 150 bpm is in the fourth zone (threshold) of the default maximum heart rate
		r.showScreen("heartRateZones");
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("0%", "Ae", "100%", "Th", "Threshold")));
		assertEquals("100%", r.host.texts.get(r.host.texts.indexOf("Th") - 1));
		assertEquals("150.0", r.shown("Avg. heart rate"));
	}
}

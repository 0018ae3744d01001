/*
 * Builds a comparison through the training log. Three trainings are stored six hours apart, each
 * is added to the comparison from its info, and one is removed again. The report of the remaining
 * two is then written and exported. PhoneRecording supplies the host and the waits for background
 * work between taps.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

/**
 * Trainings added to the comparison from their info are listed together; one is removed again,
 * and the comparison report of the others is written with its map and exported as ZIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneComparisonTest {

	@Test
	public void comparedTrainingsGiveAComparisonReport() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// Starts at 6 o'clock, so the trainings fall at 6, 12 and 18 on the same day.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 6);
		File[] dirs = new File[3];
		String[] names = {"Early run", "Noon run", "Late run"};
		for (int i = 0; i < 3; i++) {
			dirs[i] = PhoneHost.storeTraining(day, 10 + 5 * i, 0, names[i]);
			day.add(Calendar.HOUR_OF_DAY, 6);
		}
		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		r.waitForWorker();
		// For each training: open its info by its directory path, add it to the comparison, check
		// the comparison list dialog, then go back to the log.
		for (File dir : dirs) {
			r.tapInList(dir.getPath());
			r.waitForWorker();
			r.tapInList("compare");
			assertEquals("ComparisonListDialog", r.host.dialog().getClass().getSimpleName());
			r.tapInList("goToTrainingLog");
			r.waitForWorker();
		}
		r.tapInList(dirs[0].getPath());
		r.waitForWorker();
		r.tapInList("compare");
		// All three names end in " run", so three matching texts mean each training was added
		// once.
		assertEquals(r.host.texts.toString(), 3, r.host.texts.stream().filter(t -> t.endsWith(" run")).count());

		// a tap marks the training, the delete button removes it from the comparison
		r.tapText(r.host.texts.stream().filter(t -> t.endsWith("Noon run")).findFirst().get());
		r.host.tapField("button1");
		assertEquals(r.host.texts.toString(), 2, r.host.texts.stream().filter(t -> t.endsWith(" run")).count());
		assertFalse(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.endsWith("Noon run")));

		r.host.tapField("comparisonReportButton");
		// The report files are read only after the ZIP question appears.
		r.host.await(() -> r.host.texts.contains("Export the report as a ZIP file?"));
		File reports = new File(RunGPSBase.getInstance().GetReportsDir());
		String page = new String(Files.readAllBytes(new File(reports, "TrainingComparison.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("Early run") && page.contains("Late run") && !page.contains("Noon run"));
		assertTrue(new File(reports, "TrainingComparison-att/map.png-dir/1.png").length() > 0);
		// Confirming the question writes TrainingComparison.zip to the exports folder.
		r.host.tapField("button1");
		assertTrue(new File(RunGPSBase.getInstance().GetExportsDir(), "TrainingComparison.zip").exists());
	}
}

/*
 * Checks the progress values that Analyzer sends while it builds the month and week reports over
 * two stored trainings. An anonymous progress bar records each SetProgress call into a list, and
 * each report's recorded sequence is compared with a fixed expected list.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer.Analyzer;

/** The month and week reports move the report dialog's progress bar on with each training. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneReportProgressTest {

	@Test
	public void progressGrowsWithEachTraining() throws Exception {
		// A PhoneRecording is built before any training is stored; the instance itself is not used
		// afterwards.
		new PhoneRecording();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -8);
		PhoneHost.storeTraining(day, 10, 0, "First");
		// Seven days on from eight days ago puts the second training one day before today and
		// always in the next week, while the month may or may not change.
		day.add(Calendar.DAY_OF_MONTH, 7);
		PhoneHost.storeTraining(day, 10, 0, "Second");
		List<Integer> shown = new ArrayList<>();
		Analyzer analyzer = new Analyzer(new UVStdProgressBar() {
			@Override
			public void SetProgress(int percent) {
				shown.add(percent);
			}
		});
		analyzer.MonthsReport(Analyzer.MIN_CALENDAR, Analyzer.MAX_CALENDAR);
		// The values must match exactly, including the repeated 40, so any added or dropped
		// SetProgress call fails the test.
		assertEquals(List.of(10, 40, 40, 70, 100), shown);
		// The list is cleared so that the week report's values are compared on their own.
		shown.clear();
		analyzer.WeeksReport(Analyzer.MIN_CALENDAR, Analyzer.MAX_CALENDAR);
		assertEquals(List.of(10, 40, 40, 70, 100), shown);
	}
}

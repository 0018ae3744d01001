/*
 * Stores one training today and one last month, opens the training log from the main menu and
 * checks which entries each month shows. The month arrows are worked by the leftButton and
 * rightButton fields, and each change is awaited through the worker. Finally the test taps today's
 * training by its folder path and checks the values in its info.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The training log from the main menu lists each stored training in its month, today marked;
 * the month arrows turn the months, and a tap on a training shows its values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingLogTest {

	@Test
	public void trainingsAreListedInTheirMonthAndShowTheirValues() throws Exception {
		PhoneRecording r = new PhoneRecording();
		Calendar today = Calendar.getInstance();
		// Today at 07:00, so the entry starts with "07:00".
		today.set(Calendar.HOUR_OF_DAY, 7);
		today.set(Calendar.MINUTE, 0);
		// A clone, so today's date stays unchanged when this one moves to the 10th of the previous
		// month at 18:00.
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 10);
		lastMonth.set(Calendar.HOUR_OF_DAY, 18);
		// Ten minutes give 1.80 km and 0:10:00. The twenty-minute training gives 3.60 km.
		File morning = PhoneHost.storeTraining(today, 10, 0, "Morning run");
		PhoneHost.storeTraining(lastMonth, 20, 0, "Long run");

		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		r.waitForWorker();
		// The month heading is the full month name and year. "%<t" reuses the same Calendar
		// argument.
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of(String.format("%tB %<tY", today),
				"Today", "07:00 (0:10:00) 1.80km Morning run")));
		// Last month's training must not appear in the current month.
		assertFalse(r.host.texts.toString(), r.host.texts.contains("18:00 (0:20:00) 3.60km Long run"));

		r.host.tapField("leftButton");
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of(String.format("%tB %<tY", lastMonth),
				String.format("%ta 10", lastMonth), "18:00 (0:20:00) 3.60km Long run")));
		assertFalse(r.host.texts.toString(), r.host.texts.contains("Today"));

		// Turns back to the current month, where the entry is tapped by its folder path.
		r.host.tapField("rightButton");
		r.waitForWorker();
		r.tapInList(morning.getPath());
		r.waitForWorker();
		assertEquals("TrainingInfoDialog", r.host.dialog().getClass().getSimpleName());
		// 1.80 km in 10 minutes is 1.8 × 6 = 10.8 km/h.
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Morning run",
				String.format("%1$ta %1$tb %1$td 07:00", today), "Distance: 1.80 km", "Time: 0:10:00",
				"Avg. speed: 10.8 km/h")));
	}
}

/*
 * Fills in the manual-entry form from the training log menu, then reads the stored training.xml
 * directly to check each field and the chosen start slot. The log's day list and the info view are
 * compared with those values, and after the distance is edited the folder, name and start must
 * stay while the distance changes.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

/**
 * A training entered by hand from the log's menu is stored with its title, description, sport,
 * time of day, duration and distance and listed on its day; edited from its info it is saved
 * again in the same folder and keeps its start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneManualTrainingTest {

	@Test
	public void aManualTrainingIsStoredListedAndEditedInPlace() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		r.waitForWorker();
		r.host.tapField("button1");
		// Taken before the form opens, so the expected slot is worked out from the same present
		// time the form starts from.
		Calendar now = Calendar.getInstance();
		r.host.tapField("addManualItemButton");
		r.host.tapField("titleButton");
		r.host.input("Swim");
		r.host.tapField("descriptionButton");
		r.host.input("in the lake");
		r.host.tapField("sportsSelect");
		r.tapInList("Swimming");
		r.host.tapField("button1");
		r.host.tapField("durationButton");
		// 0:45 is stored as 2700 seconds, 45 × 60.
		r.host.input("0:45");
		r.host.tapField("distanceButton");
		// 1.5 km is stored in metres, 1500.
		r.host.input("1.5");
		// half an hour before the slot of the present time
		UVGuiObject slot = r.host.field("timeOfDaySelect");
		r.host.scrollTo(slot);
		// A tap on the left quarter of the select moves it one slot back.
		r.host.tapAt(slot.getX() + slot.getWidth() / 4, slot.getY() + slot.getHeight() / 2);
		r.host.tapField("button1");
		assertEquals("TrainingLogMenuDialog", r.host.dialog().getClass().getSimpleName());

		File month = new File(TrainingProfile.GetTrainingMonthDir(new Date()));
		File[] stored = month.listFiles();
		assertEquals(1, stored.length);
		File dir = stored[0];
		assertEquals("Swim", PhoneRecording.xml(dir, "name"));
		assertEquals("in the lake", PhoneRecording.xml(dir, "description"));
		assertEquals("swimming", PhoneRecording.xml(dir, "sport"));
		assertEquals("2700", PhoneRecording.xml(dir, "manualDurationSec"));
		assertEquals(1500, Double.parseDouble(PhoneRecording.xml(dir, "manualDistance")), 0.01);
		String start = PhoneRecording.xml(dir, "startDateTicks");
		TrainingProfile read = new TrainingProfile();
		read.LoadXml(new File(dir, "training.xml").getPath());
		Calendar slotStart = Calendar.getInstance();
		slotStart.setTimeInMillis(read.startDateTicks);
		// The present time rounded down to a half hour, less 30 minutes: at 14:47, 887 minutes
		// give 870 and then 840, that is 14:00; at 00:10 the -30 becomes 1410, 23:30, through the
		// + 1440 and % 1440 on the next line.
		int minutes = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 30 * 30 - 30;
		assertEquals((minutes + 1440) % 1440, slotStart.get(Calendar.HOUR_OF_DAY) * 60 + slotStart.get(Calendar.MINUTE));

		r.host.tapField("button1");
		r.waitForWorker();
		// %tR gives the slot's hours and minutes, as in "14:00 (0:45:00) 1.50km Swim".
		String listed = String.format("%tR (0:45:00) 1.50km Swim", slotStart);
		assertTrue(r.host.texts.toString(), r.host.texts.contains(listed));
		r.tapInList(dir.getPath());
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Swim", "in the lake", "Swimming",
				"Distance: 1.50 km", "Time: 0:45:00")));
		r.tapInList("edit");
		r.host.tapField("distanceButton");
		r.host.input("2");
		r.host.tapField("button1");
		// Editing rewrites the same folder rather than adding one, and keeps the start ticks read
		// before.
		assertEquals(1, month.listFiles().length);
		assertEquals(2000, Double.parseDouble(PhoneRecording.xml(dir, "manualDistance")), 0.01);
		assertEquals("Swim", PhoneRecording.xml(dir, "name"));
		assertEquals(start, PhoneRecording.xml(dir, "startDateTicks"));
		r.host.tapField("button1");
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.contains(String.format("%tR (0:45:00) 2.00km Swim", slotStart)));
	}
}

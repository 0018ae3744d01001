package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

/**
 * Trimming a training from its info removes the chosen minutes from its end: the records, the
 * distance and the time are stored without them and the info shows the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingTrimTest {

	@Test
	public void trimmingRemovesTheLastMinutes() throws Exception {
		PhoneRecording r = new PhoneRecording();
		File dir = PhoneHost.storeTraining(Calendar.getInstance(), 10, 0, "Morning run");
		r.openTraining(dir);
		r.tapInList("trim");
		UVGuiObject minutes = r.host.field("minutesSelect");
		for (int i = 0; i < 2; i++)
			r.host.tapAt(minutes.getX() + minutes.getWidth() * 3 / 4, minutes.getY() + minutes.getHeight() / 2);
		r.host.tapField("button1");
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("120 seconds have been removed", "from the end of the training.")));

		// the records of the last two minutes (from 8:00 on) are gone, the one at 7:50 ends the training
		assertEquals(1410, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0.01);
		assertEquals(470L * 1000 * 10000, Long.parseLong(PhoneRecording.xml(dir, "time")));
		TrainingProfile stored = new TrainingProfile();
		stored.Load(dir.getPath());
		assertEquals(1410, stored.trainingDistance, 0.01);
		// no lock is left behind that would bring the training back as an interrupted recording
		assertNull(TrainingProfile.ReadLockFile());

		r.host.tapField("button1");
		assertEquals("TrainingInfoDialog", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Distance: 1.41 km", "Time: 0:07:50")));
	}
}

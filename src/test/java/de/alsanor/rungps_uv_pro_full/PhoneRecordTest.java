/*
 * Records 300 m of fixes northwards and checks the distance and altitude shown while the training
 * runs. It then waits a second, stops, and checks the stored training: distance and time in
 * training.xml, the monthly folder name, training.quk, the absent lock file and a reloaded
 * profile. Last, it checks that the training log lists 0.30.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRecordTest {

	@Test
	public void fixesAlongALineGiveDistanceAndTimeOnTheScreenAndInTheStoredTraining() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		long wallStart = new Date().getTime();
		r.start();
		r.run(1, 30);
		r.host.screen();
		assertEquals("0.30", r.shown("Distance"));
		assertEquals("120", r.shown("Altitude"));
		// the training time runs on the wall clock
		Thread.sleep(1000);
		r.stop();
		long wall = new Date().getTime() - wallStart;

		TrainingProfile tp = PhoneRecording.training();
		File dir = new File(tp.getTrainingDirFilePath());
		// The stored time is divided by 10000 to compare it with wall-clock milliseconds; for
		// example, 20000000 becomes 2000.
		long time = Long.parseLong(PhoneRecording.xml(dir, "time")) / 10000;
		// The distance runs from the fix at step 0 to step 30, 30 steps of 10 m, and must be 300.2
		// m within 0.5 m.
		assertEquals(300.2, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0.5);
		// The time must be at least the 1000 ms slept and at most the wall time measured from
		// before start to after stop.
		assertTrue(time + " of " + wall, time >= 1000 && time <= wall);
		assertEquals("0.30", r.shown("Distance"));
		assertEquals(FormatUtils.FormatTimeStopWatch(time), r.shown("Training time"));
		Date started = new Date(tp.startDateTicks);
		// %tY and %tm give the four-digit year and the two-digit month of startDateTicks, so the
		// parent folder is named after the month of the start.
		assertEquals(String.format("trainings%tY%tm", started, started), dir.getParentFile().getName());
		assertTrue(new File(dir, "training.quk").exists());
		// ReadLockFile must give null once stop has finished.
		assertNull(TrainingProfile.ReadLockFile());
		TrainingProfile stored = new TrainingProfile();
		stored.Load(dir.getPath());
		assertEquals(300.2, stored.trainingDistance, 0.5);

		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		// waitForWorker waits until any hourglass dialog is gone before the log dialog and its
		// texts are checked.
		r.waitForWorker();
		assertEquals("TrainingLogDialog", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.contains("0.30")));
	}
}

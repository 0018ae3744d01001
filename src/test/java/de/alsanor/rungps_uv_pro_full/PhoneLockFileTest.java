/*
 * Checks that a training left open by a killed app is found through its lock file at the next
 * start, finished with its recorded distance and listed in the training log. The first part builds
 * models and GPS directly, without the UI, starts a training, feeds 20 fixes and flushes; a new
 * PhoneRecording then plays the next start.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.gps.GPS;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLockFileTest {

	@Test
	public void aTrainingLeftRunningByAKilledAppIsFoundAgainByItsLockFile() throws Exception {
		// the app that was killed: its models record a training from the GPS, flushed as on pause
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ThisApplicationSettings.init(app);
		RunGPSBase killed = Models.Start(null);
		GPS gps = killed.getGPS();
		gps.AddListener(killed);
		gps.Connect();
		PhoneHost before = new PhoneHost();
		before.fix(50, 8, 120, 0);
		// started as the controller starts a training
		killed.getTrainingProfile().addProtocolEntry(TrainingEntryType.TrainingStart, false);
		// After the start entry and this save, ReadLockFile returns this training's folder, as
		// checked after the flush.
		killed.getTrainingProfile().SaveXml();
		// Twenty fixes STEP apart; the later check expects them to add up to 200 m.
		for (int i = 1; i <= 20; i++)
			before.fix(50 + i * PhoneRecording.STEP, 8, 120, 10 + i % 2 * 0.5);
		killed.getTrainingProfile().Flush();
		gps.Disconnect();
		File dir = new File(killed.getTrainingProfile().getTrainingDirFilePath());
		assertEquals(dir.getPath(), TrainingProfile.ReadLockFile());
		// The flushed file still holds 0, so the 200 m read later comes from the restart.
		assertEquals(0, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0);

		PhoneRecording r = new PhoneRecording();

		// The restart removed the lock file, wrote the distance and left no training running.
		assertNull(TrainingProfile.ReadLockFile());
		assertEquals(200, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0.5);
		assertFalse(PhoneRecording.training().getLapStopWatch().IsRunning());
		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.contains("0.20")));
	}
}

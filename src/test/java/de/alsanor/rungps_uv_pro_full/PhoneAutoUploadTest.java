/*
 * Connects the app to a local server object that holds one account, turns on upload after
 * recording in the account settings, records a training with the helper from PhoneDropboxTest, and
 * waits for the server to receive it. The uploaded name must equal the name of the training's
 * directory.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAutoUploadTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aTrainingIsUploadedWhenStoppedIfTheUserAskedForIt() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		// Location access is granted before start, since recording needs GPS fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();

		host.account("ann", "secret1");
		// The checkbox sits in the account dialog that host.account opened, so it is ticked before
		// button1 is tapped.
		host.tapField("gpsSportAutoUploadCheckbox");
		host.tapField("button1");
		host.closeDialogs();
		TrainingProfile tp = PhoneDropboxTest.record(host);
		// The upload starts when recording stops and runs in the background, so the test waits for
		// it.
		host.await(() -> server.trainings.size() > 0);

		assertEquals(1, server.trainings.size());
		// Exactly one upload, named after the directory the training was stored in.
		assertEquals(new File(tp.getTrainingDirFilePath()).getName(), server.trainings.values().iterator().next().name);
		server.stop();
	}
}

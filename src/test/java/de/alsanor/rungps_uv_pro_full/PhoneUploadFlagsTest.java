/*
 * Checks that upload-all sends a training only once until it is edited. Two runs against the same
 * destination leave one training on the local test server. After the title is changed, a third run
 * adds a second one. The recording and upload helpers of the other test classes are reused, and
 * button1 dismisses each result box before the next run.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneUploadFlagsTest {
	PhoneHost host = new PhoneHost();

	/** Upload all skips a training already uploaded, until the training is changed. */
	@Test
	public void aChangedTrainingIsUploadedAgain() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		// The profile gets the name and password the server accepts.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";
		PhoneDropboxTest.record(host);

		PhoneUploadAllTest.uploadAllTo(host, "GPS-Sport.net");
		host.tapField("button1");
		PhoneUploadAllTest.uploadAllTo(host, "GPS-Sport.net");
		host.tapField("button1");
		// The second run leaves the count at one, so the training already sent was skipped.
		assertEquals(1, server.trainings.size());

		host.tapMenuButton();
		// Changing the title through the training dialog is the edit that makes the next run send
		// the training again. closeDialogs then returns to the main screen so uploadAllTo can open
		// the menu.
		host.tap("trainingDialog");
		host.tap("editTrainingTitle");
		host.input("Lake run");
		host.closeDialogs();
		PhoneUploadAllTest.uploadAllTo(host, "GPS-Sport.net");
		assertEquals(2, server.trainings.size());
		server.stop();
	}
}

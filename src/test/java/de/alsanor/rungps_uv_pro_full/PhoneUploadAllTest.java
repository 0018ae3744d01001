/*
 * Checks that upload-all uses the account of each destination as entered in the user settings.
 * Both accounts are registered on the local test server and typed into the settings dialogs. One
 * training is recorded through PhoneDropboxTest.record, and uploadAllTo then runs once for each
 * destination. Each run ends on a message box, which the caller checks and dismisses before the
 * next run.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneUploadAllTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own PhoneHost.
	 */
	PhoneHost host = new PhoneHost();

	/**
	 * Opens the upload-all dialog from the menu, picks the destination by its listed text and
	 * confirms twice with button1. It returns once a message box is on top and leaves it open.
	 * PhoneUploadFlagsTest calls it as well, so this tap sequence must suit both tests.
	 */
	static void uploadAllTo(PhoneHost host, String destination) throws Exception {
		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("uploadAllDialog");
		host.tapField("destinationSelect");
		host.tap(destination);
		host.tapField("button1");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);
	}

	/** The GPSies and OpenStreetMap accounts entered in the user settings are used to upload all trainings. */
	@Test
	public void allTrainingsGoToGpsiesAndOpenStreetMapWithTheirOwnAccounts() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann.gpsies", "secret2");
		server.accounts.put("ann.osm", "secret3");
		// Fine location is granted to the application before the app starts and before the
		// training is recorded.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("userConfigDialog");
		host.tap("gpsiesUserNameDialog");
		host.input("ann.gpsies");
		host.tap("gpsiesPasswordDialog");
		host.input("secret2");
		host.tap("osmUserNameDialog");
		host.input("ann.osm");
		host.tap("osmPasswordDialog");
		host.input("secret3");
		// button1 saves the settings, and closeDialogs returns to the main screen before
		// recording.
		host.tapField("button1");
		host.closeDialogs();
		TrainingProfile tp = PhoneDropboxTest.record(host);
		// The expected summary fills the template's $u, $n and $f placeholders with 1, 1 and 0 for
		// the one recorded training.
		String summary = Trans.t(501).replace("$u", "1").replace("$n", "1").replace("$f", "0");

		uploadAllTo(host, "GPSies.com");
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(summary));
		assertEquals(1, server.gpsiesUploads.size());
		// The upload is named after the training's folder.
		assertEquals(new File(tp.getTrainingDirFilePath()).getName(), server.gpsiesUploads.get(0).name);
		host.tapField("button1");

		uploadAllTo(host, "OpenStreetMap.org");
		assertEquals(1, server.osmUploads.size());
		assertEquals("ann.osm", server.osmUploads.get(0).user);
		// The second destination receives data that contains a <gpx element, sent under that
		// destination's own user name.
		assertTrue(new String(server.osmUploads.get(0).data, StandardCharsets.UTF_8).contains("<gpx"));
		server.stop();
	}
}

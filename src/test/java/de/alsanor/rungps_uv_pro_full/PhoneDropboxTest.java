package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;

/** A recorded training uploaded to Dropbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneDropboxTest {
	PhoneHost host = new PhoneHost();

	static void start(PhoneHost host) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
	}

	/**
	 * Records with the control bar once the GPS has a fix: start (the start delay skipped), fixes
	 * every 10 m northwards, each a recorded position, stop.
	 */
	static TrainingProfile record(PhoneHost host) throws Exception {
		host.fix(48.1, 11.5, 520, 0);
		host.tapBar("startStopButton");
		host.tapField("button1");
		for (int i = 0; i < 12; i++)
			host.fix(48.1 + i * 10 / 111195.0, 11.5, 520, 3 + i % 2 * 0.5);
		host.tapBar("startStopButton");
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		host.await(() -> !tp.getLapStopWatch().IsRunning());
		return tp;
	}

	/** Uploads the current training from the training menu to the destination. */
	static void upload(PhoneHost host, String destination) throws Exception {
		host.tapMenuButton();
		host.tap("trainingDialog");
		host.tap("trainingUpload");
		host.tapField("destinationSelect");
		host.tap(destination);
		host.tapField("button1");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(426).replace("$d", destination)));
	}

	/** A training uploaded to Dropbox is kept there as a TCX file named after its start and sport. */
	@Test
	public void aTrainingGoesToDropbox() throws Exception {
		start(host);
		TrainingProfile tp = record(host);
		upload(host, "Dropbox");

		File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().endsWith("_" + tp.sport + ".tcx"));
		String tcx = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(tcx, tcx.startsWith("<?xml"));
		assertEquals(PhoneSmashrunTest.positions(tp), tcx.split("<Trackpoint>", -1).length - 1);
	}
}

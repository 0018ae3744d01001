package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneUploadTest {
	PhoneHost host = new PhoneHost();

	static Map<String, byte[]> unzip(byte[] zip) throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				files.put(new File(e.getName()).getName(), in.readAllBytes());
		}
		return files;
	}

	/** A training folder larger than one 512 000-byte part goes up in parts that the server joins. */
	@Test
	public void aTrainingIsUploadedInPartsAndArrivesWhole() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";
		TrainingProfile tp = PhoneDropboxTest.record(host);
		byte[] photo = new byte[1_100_000];
		new Random(1).nextBytes(photo);
		File dir = new File(tp.getTrainingDirFilePath());
		Files.write(new File(dir, "photo.jpg").toPath(), photo);

		host.tapMenuButton();
		host.tap("trainingDialog");
		host.tap("trainingUpload");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);

		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(426).split("\\$d")[0].trim()));
		assertEquals(1, server.trainings.size());
		StandInServer.Upload upload = server.trainings.values().iterator().next();
		assertEquals("ann", upload.user);
		assertEquals(dir.getName(), upload.name);
		Map<String, byte[]> files = unzip(upload.data);
		assertArrayEquals(photo, files.get("photo.jpg"));
		assertFalse(tp.hasNotBeenUploadedYet);
		server.stop();
	}
}

/*
 * Checks one training upload to the local test server. A random photo in the training folder makes
 * the upload large enough to need several parts. Two small JPEGs under DCIM share one file name
 * and have modified times inside the training, so the image scan picks them up. After the message
 * box appears, the joined ZIP is unpacked and its entries are compared. The training must then no
 * longer be marked as not yet uploaded.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own PhoneHost.
	 */
	PhoneHost host = new PhoneHost();

	/**
	 * Keys each entry by its base file name only, without folders. A later entry with the same
	 * base name replaces an earlier one, so entries are looked up by name alone.
	 */
	static Map<String, byte[]> unzip(byte[] zip) throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				files.put(new File(e.getName()).getName(), in.readAllBytes());
		}
		return files;
	}

	/** A training folder larger than one 512 000-byte part goes up in parts that the server joins, with the photos scanned for. */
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
		// Random bytes barely compress, so 1 100 000 bytes alone take more than two 512 000-byte
		// parts (1 100 000 / 512 000 ≈ 2.15). Seed 1 makes the content repeatable.
		byte[] photo = new byte[1_100_000];
		new Random(1).nextBytes(photo);
		File dir = new File(tp.getTrainingDirFilePath());
		Files.write(new File(dir, "photo.jpg").toPath(), photo);
		// two photos of one name in two folders, taken during the training, are scanned for
		long taken = (tp.startDateTicks + tp.getTrainingProtocol().lastElement().timestamp) / 2;
		for (String folder : new String[] {"a", "b"}) {
			File jpg = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/IMG_1.jpg");
			jpg.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(jpg)) {
				// Each image is 1000 × 20 pixels from an all-zero pixel array, compressed as JPEG
				// at quality 80. At 1000 pixels it is wider than the 800 pixels its uploaded copy
				// is scaled to.
				Bitmap.createBitmap(new int[1000 * 20], 1000, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			jpg.setLastModified(taken);
		}

		host.tapMenuButton();
		host.tap("trainingDialog");
		host.tap("trainingUpload");
		// The checkbox turns on the image scan before button1 starts the upload.
		host.tapField("scanImagesCheckbox");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);

		// Only the part of the template before its $d placeholder is compared, and the text after
		// it is left unchecked.
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(426).split("\\$d")[0].trim()));
		assertEquals(1, server.trainings.size());
		StandInServer.Upload upload = server.trainings.values().iterator().next();
		assertEquals("ann", upload.user);
		assertEquals(dir.getName(), upload.name);
		// The server keeps the joined parts as one ZIP in data, and the photo must come back byte
		// for byte.
		Map<String, byte[]> files = unzip(upload.data);
		assertArrayEquals(photo, files.get("photo.jpg"));
		// each went up as its own copy scaled to 800 pixels
		assertTrue(files.keySet().toString(), files.containsKey("IMG_1_SSzRunGPS.jpg") && files.containsKey("IMG_1_2_SSzRunGPS.jpg"));
		assertFalse(tp.hasNotBeenUploadedYet);
		server.stop();
	}
}

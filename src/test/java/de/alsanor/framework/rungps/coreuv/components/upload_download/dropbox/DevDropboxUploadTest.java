/*
 * Writes a training file by hand in the binary layout that TrainingProfile.Load reads, then loads
 * it. It uploads the training through DropboxUploader, with a Robolectric activity set as the
 * uploader's main activity, and checks the single file that appears in the app's dropbox folder.
 * The models are started with a null root, and the training folder is made under the configuration
 * root path they report.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recorded training uploaded to Dropbox arrives there as one TCX file named after its start time
 * and sport, holding the training's track points.
 */
@RunWith(RobolectricTestRunner.class)
public class DevDropboxUploadTest {

	@Test
	public void trainingArrivesAsTcx() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RunGPSBase base = Models.Start(null);

		// A training of 10 fixes, 5 s apart, in the program's data.gpb format (version 230).
		File dir = new File(base.getConfigurationRootPath(), "dev_dropbox_training");
		dir.mkdirs();
		long start = System.currentTimeMillis() - 3600000L;
		try (DataOutputStream out = new DataOutputStream(
				new FileOutputStream(new File(dir, "data.gpb")))) {
			byte[] header = "rungps_uv".getBytes(StandardCharsets.ISO_8859_1);
			out.writeByte(header.length);
			out.write(header);
			out.writeInt(230);
			// Nine zero ints follow the version and complete the header before the first record.
			for (int i = 0; i < 9; i++) out.writeInt(0);
			for (int i = 0; i < 12; i++) {
				TrainingEntryType type = i == 0 ? TrainingEntryType.TrainingStart
						: i == 11 ? TrainingEntryType.TrainingStop : TrainingEntryType.Position;
				// fix clamps i-1 to 0..9. With i=0 it is 0 and with i=11 it is 9, so the start and
				// stop records repeat the first and last fix. For i=1..10 it gives ten positions,
				// each 0.0001 degrees north of the one before and 5000 ms later.
				int fix = Math.min(Math.max(i - 1, 0), 9);
				out.writeInt(type.ordinal());
				out.writeDouble(48.1 + fix * 0.0001);
				out.writeDouble(11.5);
				out.writeDouble(8.0);
				out.writeDouble(0.0);
				out.writeDouble(520.0);
				out.writeDouble(fix * 11.1);
				out.writeLong(FormatUtils.java2DotNetTicks(start + fix * 5000L));
				out.writeInt(130);
				out.writeInt(10);
				out.writeInt(0);
				out.writeInt(0);
				out.writeDouble(0.0);
				out.writeDouble(0.0);
			}
		}
		TrainingProfile training = new TrainingProfile();
		training.Load(dir.getPath());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DropboxUploader.getInstance().setMainActivity(activity);
		assertTrue(DropboxUploader.getInstance().upload(training, new UVStdProgressBar()));

		File[] uploaded = new File(app.getFilesDir(), "dropbox").listFiles();
		assertEquals(1, uploaded.length);
		assertTrue(uploaded[0].getName().endsWith("_" + training.sport + ".tcx"));
		String tcx = new String(Files.readAllBytes(uploaded[0].toPath()), StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps trailing empty pieces, so the array length minus one
		// counts every <Trackpoint>. Ten means one per Position record, with none added for the
		// start and stop records.
		assertEquals(10, tcx.split("<Trackpoint>", -1).length - 1);
	}
}

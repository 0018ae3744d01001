package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/** A recorded training uploaded to Google Fit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGoogleFitTest {
	PhoneHost host = new PhoneHost();

	/** The session of a training uploaded to Google Fit is kept with its data sets. */
	@Test
	public void aTrainingGoesToGoogleFit() throws Exception {
		PhoneDropboxTest.start(host);
		TrainingProfile tp = PhoneDropboxTest.record(host);
		PhoneDropboxTest.upload(host, "Google Fit");

		List<String> lines = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"fitness/sessions.txt").toPath());
		String[] session = lines.get(0).split("\t");
		assertEquals(tp.getTrainingDirFilePath(), session[2]);
		assertEquals("" + tp.startDateTicks, session[4]);
		// the first point of the location track is where the training began
		int locations = lines.indexOf(lines.stream().filter(l -> l.contains(" locations\t")).findFirst().orElse(null));
		assertTrue(lines.toString(), locations > 0 && lines.get(locations + 1).contains("latitude=48.1\t"));
	}

}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The info of the training just recorded, the one loaded, offers no load, trim or delete; also
 * when it is shown again on the way back from the upload dialog, which names it by its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingInfoCurrentTest {

	@Test
	public void theLoadedTrainingCannotBeDeletedFromItsInfo() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 20);
		r.stop();
		File dir = new File(PhoneRecording.training().getTrainingDirFilePath());
		r.openTraining(dir);
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Upload", "Share")));
		assertFalse(r.host.texts.toString(), r.host.texts.contains("Delete"));

		r.tapInList("upload");
		assertEquals("UploadDialog", r.host.dialog().getClass().getSimpleName());
		r.host.tapField("button2");
		r.waitForWorker();
		assertEquals("TrainingInfoDialog", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.containsAll(List.of("Upload", "Share")));
		assertFalse(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> List.of("Load", "Trim training", "Delete").contains(t)));
	}
}

/*
 * Lays out a log folder with two training directories, one of them holding a subfolder and files.
 * It deletes that one by path through Trainings.DeleteTraining and checks that it is gone while
 * its neighbour remains.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Deleting a training removes its directory with everything below it; its neighbour stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilDeleteTrainingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainingDirectoryIsDeletedWithContents() throws Exception {
		File log = tmp.newFolder("log");
		File training = new File(log, "2024-05-01_0800");
		// The nested images folder and its file mean the delete has to reach below the top level,
		// not just remove one empty directory.
		assertTrue(new File(training, "images").mkdirs());
		assertTrue(new File(training, "data.gpb").createNewFile());
		assertTrue(new File(training, "images/a.png").createNewFile());
		File other = new File(log, "2024-05-02_0800");
		assertTrue(other.mkdirs());

		assertNull(Trainings.DeleteTraining(training.getPath()));

		assertFalse(training.exists());
		assertTrue(other.exists());
	}
}

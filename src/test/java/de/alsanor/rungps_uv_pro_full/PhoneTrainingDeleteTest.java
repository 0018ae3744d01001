/*
 * Stores a training, opens its info and deletes it through the confirmation dialog. It checks that
 * the folder is gone and that the log shown afterwards no longer lists the training.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A training deleted from its info is removed with its folder, and the log no longer lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingDeleteTest {

	@Test
	public void deleteRemovesTheTrainingFolder() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// Writes a ten-minute training with heart rate 0, dated now and named "Morning run", and
		// returns its folder.
		File dir = PhoneHost.storeTraining(Calendar.getInstance(), 10, 0, "Morning run");
		r.openTraining(dir);
		r.tapInList("delete");
		// Delete asks for confirmation first, and button1 confirms.
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Do you really want to delete this?"));
		r.host.tapField("button1");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("The training has been deleted."));
		// The folder is already gone while the done message is still shown.
		assertFalse(dir.exists());

		// Closing the message returns to the training log. The log is filled by the worker, so the
		// test waits for it before reading the texts.
		r.host.tapField("button1");
		r.waitForWorker();
		assertEquals("TrainingLogDialog", r.host.dialog().getClass().getSimpleName());
		assertFalse(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.contains("Morning run")));
	}
}

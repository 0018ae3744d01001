/*
 * Records a short training, then edits its title, description and distance in the training dialog.
 * It checks the stored values and the screen, then starts a new training from the same dialog. The
 * stored values are read from the training folder taken before the edits, while the dialog is
 * still open.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingDialogTest {

	@Test
	public void theTrainingDialogSetsTitleDescriptionAndDistanceThenStartsANewTraining() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);
		r.start();
		r.run(1, 20);
		r.stop();
		// The folder of the stopped training. Later edits are read back from its files.
		File dir = new File(PhoneRecording.training().getTrainingDirFilePath());

		r.host.tapMenuButton();
		r.host.tap("trainingDialog");
		r.host.tap("editTrainingTitle");
		r.host.input("Evening run");
		r.host.tap("editTrainingDescription");
		r.host.input("along the river");
		r.host.tap("editTrainingDistance");
		r.host.input("0.5");
		// Each input is stored as soon as it is made, without closing the dialog.
		assertEquals("TrainingDialog", r.host.dialog().getClass().getSimpleName());
		assertEquals("Evening run", PhoneRecording.xml(dir, "name"));
		assertEquals("along the river", PhoneRecording.xml(dir, "description"));
		assertEquals(300, Double.parseDouble(PhoneRecording.xml(dir, "manualDistance")), 0.5);
		// Back closes the dialog, so the recorder screen shows the new title and distance.
		r.host.key(android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Evening run"));
		// shown() reads the value displayed for a label, here 0.5 km shown with two decimals.
		assertEquals("0.50", r.shown("Distance"));

		r.host.tapMenuButton();
		r.host.tap("trainingDialog");
		// New training asks for confirmation, and button1 of that dialog confirms it.
		r.host.tap("newTrainingConfirm");
		r.host.tapField(r.host.dialog(), "button1");
		// The new training is set up by the worker.
		r.waitForWorker();
		TrainingProfile fresh = PhoneRecording.training();
		// A fresh training that has not been started has no start time yet.
		assertEquals(0, fresh.startDateTicks);
		assertEquals("0.00", r.shown("Distance"));
		// An unnamed training is shown as "Untitled".
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Untitled"));
	}
}

package de.alsanor.rungps_uv_pro_full.coreuv.gui.controller;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.ShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The share dialog carries the training it was opened for. Choosing "share as text" makes the
 * controller ask for confirmation in a message box that carries the same training on, so the
 * confirmation shares that training and not the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilDialogAttachmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void shareConfirmationKeepsTheTraining() throws Exception {
		Models.Start(tmp.getRoot());
		TrainingProfile training = new TrainingProfile();

		RunGPSController.createInstance();
		UVGui gui = UVGui.GetInstance();
		gui.DisplayDialog(new ShareDialog(training));
		gui.DialogExited("shareTrainingAsText", true);

		assertTrue(gui.currentlyDisplayedDialog instanceof UVMessageBox);
		assertSame(training, gui.currentlyDisplayedDialog.getAttachedObject());
	}
}

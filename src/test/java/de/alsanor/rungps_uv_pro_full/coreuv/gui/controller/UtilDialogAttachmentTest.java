package de.alsanor.rungps_uv_pro_full.coreuv.gui.controller;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.ShareDialog;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		RunGPSBase base = RunGPSBase.getInstance();
		Field root = RunGPSBase.class.getDeclaredField("configurationRootPath");
		root.setAccessible(true);
		root.set(base, tmp.getRoot().getPath());
		// as TrainerUVService starts the models
		Application app = RuntimeEnvironment.getApplication();
		Trans.setResources(app.getResources());
		VoiceTrans.setResources(app.getResources());
		base.init((LocationManager) app.getSystemService(Context.LOCATION_SERVICE),
				(SensorManager) app.getSystemService(Context.SENSOR_SERVICE), app);
		TrainingProfile training = new TrainingProfile();

		RunGPSController.createInstance();
		UVGui gui = UVGui.GetInstance();
		gui.DisplayDialog(new ShareDialog(training));
		gui.DialogExited("shareTrainingAsText", true);

		assertTrue(gui.currentlyDisplayedDialog instanceof UVMessageBox);
		assertSame(training, gui.currentlyDisplayedDialog.getAttachedObject());
	}
}

/*
 * Lets the user cut a chosen span of time off the end of a recorded training. The constructor lays
 * out hour, minute and second selectors. UVAction turns them into a second count and refuses while
 * this same training is being recorded. It then trims on a worker thread under an hourglass and
 * finally opens the training info view for the trimmed profile, with a result message on top.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.io.File;

public class TrainingTrimDialog extends UVScrollablePaneDialog {

	/**
	 * Ranges are 0 to 23 hours and 0 to 59 for minutes and seconds, so the total can reach at most
	 * 86399 seconds.
	 */
	UVHorizNumberSelect hoursSelect = new UVHorizNumberSelect("", "Hours", "",
			0, 0, 23);
	UVHorizNumberSelect minutesSelect = new UVHorizNumberSelect("", "Minutes",
			"", 0, 0, 59);
	UVHorizNumberSelect secondsSelect = new UVHorizNumberSelect("", "Seconds",
			"", 0, 0, 59);

	/**
	 * Replaced by the profile returned from the trim, so the info dialog opened afterwards shows
	 * the trimmed training.
	 */
	TrainingProfile tp;
	
	public TrainingTrimDialog(TrainingProfile tp) {
		super("", Trans.t( 874), "-", Trans.t( 133), Trans.t( 88));

		this.tp = tp;

		TrainingProfile infoTp = new TrainingProfile();
		infoTp.LoadXml(tp.getTrainingDirFilePath() + File.separatorChar
				+ "training.xml");

		AddButton(new UVHorizRuler("", null, Trans.t( 875) + ":"));
		AddButton(hoursSelect);
		AddButton(minutesSelect);
		AddButton(secondsSelect);
		AddButton(new UVHorizRuler("", null, ""));
		AddButton(new UVHorizRuler("", null, Trans.t( 876)));
	}

	@Override
	public void UVAction(final UVGuiObject button) {
		if (button == button1) {
			if (checkIfTrainingRecordingRunning()) return;
			// Example: 1 h, 2 min and 3 s give 3600 + 120 + 3 = 3723 seconds.
			final int secsToStrip = ((int) (hoursSelect.GetValue()) * 3600)
					+ ((int) (minutesSelect.GetValue()) * 60)
					+ ((int) (secondsSelect.GetValue()));
			HourGlass.show();
			new Thread() {
				public void run() {
					tp = tp.stripFromEndOfTraining(secsToStrip);
					HourGlass.hide();

					TrainingLogDialog.GetInstance().NeedsUpdate();

					UVMessageBox msgBox = new UVMessageBox(
							1,
							"returnToParent", Trans.t( 874),
							Trans.t( 877).replace("$s",
									String.valueOf(secsToStrip)));
					// The message box goes back to a fresh info dialog for the trimmed profile,
					// not to this dialog.
					msgBox.SetParent(new TrainingInfoDialog(tp));
					UVGui.GetInstance().DisplayDialog(msgBox);
				}
			}.start();
			return;
		}

		if (button == button2) {
			UVGui.GetInstance().DisplayDialog(new TrainingInfoDialog(tp));
			return;
		}

		if(button instanceof UVHorizNumberSelect) return;

		super.UVAction(button);
	}

	/**
	 * Decides whether this is the active training by comparing directory paths.
	 */
	boolean isCurrentTraining() {
		if (tp.getTrainingDirFilePath().equals(RunGPSBase.getInstance()
				.getTrainingProfile().getTrainingDirFilePath())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true, after showing a warning, only when this training has the same directory path
	 * as the active profile and that profile's lap stopwatch is running; in every other case
	 * trimming may go ahead.
	 */
	boolean checkIfTrainingRecordingRunning() {
		if (tp.getTrainingDirFilePath().equals(RunGPSBase.getInstance()
				.getTrainingProfile().getTrainingDirFilePath())
				&& RunGPSBase.getInstance().getTrainingProfile()
						.getLapStopWatch().IsRunning()) {
			UVMessageBox messageBox = new UVMessageBox(
					1,
					"returnToParent", Trans.t( 222),
					Trans.t( 254));
			messageBox.SetParent(this);
			UVGui.GetInstance().DisplayDialog(messageBox);
			return true;
		}
		return false;
	}

}

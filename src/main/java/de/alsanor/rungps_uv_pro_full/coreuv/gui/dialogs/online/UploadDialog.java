/*
 * Shows a dialog that uploads either one training or a batch of recent trainings to a destination
 * picked in a selector, with picture options only for the first destination. The constructor
 * builds the widgets and preselects the destination stored in the user profile. SetDimension
 * stacks them top to bottom and hides unused controls by giving them zero size, and UVAction
 * reacts to clicks. The start button runs run() on a background thread, which saves the chosen
 * destination, checks credentials where needed, uploads through TrainingUploader and clears the
 * per-destination "not uploaded yet" flag on each profile. The cancel button and run() share
 * uploadRunning, stopActionRequested and the current uploader so a running upload can be stopped.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.graphics.Canvas;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookPictureSelector;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVLightBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class UploadDialog extends UV2ButtonDialog implements Runnable {

	UVMultilineLabel infoLabel = new UVMultilineLabel("");

	UVHorizCheckbox scanImagesCheckbox = new UVHorizCheckbox("scanImages",
			Trans.t(421));

	UVHorizCheckbox pickImagesCheckbox = new UVHorizCheckbox("pickImages",
			Trans.t(904));

	/**
	 * Order matters: run() maps selector index 0 to 5 onto destinations in exactly this order, and
	 * index 0 alone enables the picture options.
	 */
	String[] uploadDestinations = new String[] {
			"GPS-Sport.net",
			"GPSies.com",
			"OpenStreetMap.org",
			"Smashrun.com",
			"Google Fit",
			"Dropbox",
	};

	UVHorizSelect2 destinationSelect = new UVHorizSelect2("", Trans
			.t(477), uploadDestinations, 0);

	static final String UPLOAD_DESTINATION_KEY = "uploadDestination";

	UVStdProgressBar progressBar = new UVStdProgressBar();

	UVMultilineLabel label = new UVMultilineLabel(
			Trans.t(422));

	UVTextButton pickPicButton = new UVTextButton("pickImage",
			Trans.t(900));

	UVTextButton clearPicsButton = new UVTextButton("clearPics",
			Trans.t(901));

	UVLightBox lightBox = new UVLightBox(UVGui.Scale(30));

	/**
	 * Holds the most recent uploader created by run() so the cancel branch of UVAction can stop
	 * it.
	 */
	TrainingUploader uploader = null;

	boolean canUploadPictures = true; // true only if on GPS-Sport.net

	/**
	 * Set true at the start of run(); UVAction reads it to ignore a second start click and to
	 * decide whether cancel must stop an upload.
	 */
	boolean uploadRunning = false;

	/**
	 * Set by the cancel branch and polled by run() between steps, so an upload in progress ends at
	 * the next check instead of immediately.
	 */
	boolean stopActionRequested = false;

	TrainingProfile trainingProfile;

	boolean uploadAll;

	Thread uploadThread;

	/**
	 * Title text depends on uploadAll; button1 starts the upload and button2 cancels or closes, as
	 * handled in UVAction.
	 */
	public UploadDialog(boolean uploadAll, TrainingProfile trainingProfile) {
		super("", Trans.t(uploadAll ? 500
				: 423),
				Trans.t(424), Trans.t(88),
				new UVPanel());

		this.uploadAll = uploadAll;

		String dest = RunGPSBase.getInstance().getUserProfile()
				.GetExtendedParameter(UPLOAD_DESTINATION_KEY, null);
		// When no destination was stored, the selector keeps index 0 and canUploadPictures keeps
		// its initial true.
		if (dest != null) {
			destinationSelect.Select(dest);
			canUploadPictures = (destinationSelect.GetSelectedIndex() == 0);
		}

		infoLabel
				.SetText(Trans.t(uploadAll ? 503
						: 502));
		SetBackgroundColor(UVSkin.BG_COLOR);

		innerPanel.SetBackgroundColor(backgroundColor);

		innerPanel.AddChild(infoLabel);

		destinationSelect.SetBackgroundColor(backgroundColor);
		destinationSelect.SetActionListener(this);

		scanImagesCheckbox.SetActionListener(this);
		scanImagesCheckbox.SetBackgroundColor(backgroundColor);

		pickImagesCheckbox.SetActionListener(this);
		pickImagesCheckbox.SetBackgroundColor(backgroundColor);

		innerPanel.AddChild(scanImagesCheckbox);
		innerPanel.AddChild(pickImagesCheckbox);
		innerPanel.AddChild(label);
		innerPanel.AddChild(destinationSelect);
		innerPanel.AddChild(progressBar);

		pickPicButton.SetActionListener(this);
		innerPanel.AddChild(pickPicButton);
		clearPicsButton.SetActionListener(this);
		clearPicsButton.SetEnabled(false);
		innerPanel.AddChild(clearPicsButton);
		innerPanel.AddChild(lightBox);

		// Clears any picture choice left in the shared selector from an earlier use, so nothing is
		// attached by accident.
		FacebookPictureSelector.getInstance().clearChosenPictures();

		// In single mode a null argument falls back to the app's current training profile; in
		// uploadAll mode the field stays null until run() assigns each training in turn.
		if (!uploadAll) {
			if (trainingProfile == null) {
				this.trainingProfile = RunGPSBase.getInstance()
						.getTrainingProfile();
			} else {
				this.trainingProfile = trainingProfile;
			}
		}
	}

	/**
	 * Runs on every Paint and after pick or clear, keeping the clear button enabled only while at
	 * least one picture is chosen and refreshing the thumbnails.
	 */
	private void updatePicsInfo() {
		int num = FacebookPictureSelector.getInstance().getChosenPictures()
				.size();
		clearPicsButton.SetEnabled(num > 0);
		lightBox.setBitmaps(FacebookPictureSelector.getInstance()
				.getMiniBitmaps());
	}

	/**
	 * Lays out from the top with a running offset; any control that should not appear gets a zero
	 * rectangle rather than being removed from the panel.
	 */
	@Override
	public void SetDimension(int x, int y, int width, int height) {
		super.SetDimension(x, y, width, height);
		int m = UVGui.Scale(4);
		infoLabel.SetDimension(innerPanel.getX() + m, innerPanel.getY(),
				innerPanel.getWidth() - m * 2, UVGui.Scale(24));
		destinationSelect
				.SetDimension(innerPanel.getX() + m, infoLabel.getY()
						+ infoLabel.getHeight(),
						innerPanel.getWidth() - m * 2, UVGui.Scale(22));

		int offset = destinationSelect.getY() + destinationSelect.getHeight()
				+ m * 2;

		// Scan and pick are mutually exclusive: checking pick hides the scan row, and checking
		// scan hides the pick row. Pick is also never offered when uploading all trainings.
		if (!canUploadPictures) {
			pickImagesCheckbox.SetDimension(0, 0, 0, 0);
			scanImagesCheckbox.SetDimension(0, 0, 0, 0);
			label.SetDimension(0, 0, 0, 0);
		} else {
			boolean picsScanned = scanImagesCheckbox.IsChecked();
			boolean picsChosen = pickImagesCheckbox.IsChecked();
			if (!picsChosen) {
				scanImagesCheckbox.SetDimension(innerPanel.getX() + m, offset,
						innerPanel.getWidth() - m * 2, UVGui.Scale(19));
				offset += scanImagesCheckbox.getHeight();

				if (picsScanned) {
					label.SetDimension(innerPanel.getX() + m, offset,
							innerPanel.getWidth() - m * 2, UVGui.Scale(60));
					offset += label.getHeight();
				} else
					label.SetDimension(0, 0, 0, 0);
			} else {
				scanImagesCheckbox.SetDimension(0, 0, 0, 0);
				label.SetDimension(0, 0, 0, 0);
			}

			if (!uploadAll && !picsScanned) {
				pickImagesCheckbox.SetDimension(innerPanel.getX() + m, offset,
						innerPanel.getWidth() - m * 2, UVGui.Scale(19));
				offset += pickImagesCheckbox.getHeight();

				if (picsChosen) {

					offset += m;

					pickPicButton.SetDimension(innerPanel.getX() + m, offset,
							innerPanel.getWidth() / 2 - m * 2,
							UVGui.Scale(30));

					clearPicsButton.SetDimension(innerPanel.getX() + m
							+ innerPanel.getWidth() / 2, offset,
							innerPanel.getWidth() / 2 - m * 2,
							UVGui.Scale(30));
					offset += pickPicButton.getHeight() + m;

					// Gives the thumbnail strip the space left above the bottom gradient. At scale
					// 1, with height 400, offset 250 and a gradient 30 high, h = 400-250-30-40 =
					// 80 and is kept. A negative result becomes 10, and anything above Scale(100)
					// is cut to Scale(66).
					int h = height - offset - this.bottomGradient.getHeight()
							- UVGui.Scale(40);
					if (h < 0)
						h = 10;
					else if (h > UVGui.Scale(100))
						h = UVGui.Scale(66);
					lightBox.SetDimension(innerPanel.getX() + m, offset,
							innerPanel.getWidth() - m * 2, h);
					offset += h;
				} else {
					pickPicButton.SetDimension(0, 0, 0, 0);
					clearPicsButton.SetDimension(0, 0, 0, 0);
					lightBox.SetDimension(0, 0, 0, 0);
				}
			} else {
				pickImagesCheckbox.SetDimension(0, 0, 0, 0);
				pickPicButton.SetDimension(0, 0, 0, 0);
				clearPicsButton.SetDimension(0, 0, 0, 0);
				lightBox.SetDimension(0, 0, 0, 0);
			}
		}

		// The progress bar always ends the stack, whatever rows above were hidden.
		offset += m * 2;
		progressBar.SetDimension(innerPanel.getX() + m, offset, innerPanel
				.getWidth()
				- m * 2, UVGui.Scale(30));
		offset += progressBar.getHeight();
	}

	@Override
	public void Paint(Canvas canvas) {
		updatePicsInfo();

		super.Paint(canvas);
	}

	@Override
	public void UVAction(UVGuiObject o) {
		// Clears the pressed look of these widgets before handling whichever object fired.
		scanImagesCheckbox.SetPressed(false);
		destinationSelect.SetPressed(false);

		// Toggling a checkbox changes which rows are visible, so the layout is recomputed.
		if (o == scanImagesCheckbox || o == pickImagesCheckbox) {
			SetDimension(x, y, width, height); // alignment
			return;
		} else if (o == pickPicButton) {
			FacebookPictureSelector.getInstance().pick(true);
			updatePicsInfo();
			return;
		} else if (o == clearPicsButton) {
			FacebookPictureSelector.getInstance().clearChosenPictures();
			updatePicsInfo();
			return;
		} else if (o == destinationSelect) {
			// Leaving the first destination also unchecks scanning, so a stale scan choice is not
			// passed to the uploader.
			canUploadPictures = destinationSelect.GetSelectedIndex() == 0;
			if (!canUploadPictures)
				scanImagesCheckbox.SetChecked(false);
			SetDimension(x, y, width, height); // alignment
			invalidate();
			return;
		} else if (o == button1) {
			if (uploadRunning) {
				return;
			} else {
				button1.SetEnabled(false);
				uploadThread = new Thread(this);
				uploadThread.setName("upload");
				uploadThread.start();
			}
		}
		// Cancel first stops a running upload (flag, uploader stop, thread interrupt) and then
		// always closes the dialog. In single mode the exit string carries "trainingInfo:" plus
		// the training path.
		if (o == button2 && listener != null) {
			if (uploadRunning) {
				stopActionRequested = true;
				progressBar = new UVStdProgressBar();
				if (uploader != null) {
					uploader.stop();
					if (uploadThread != null)
						try {
							uploadThread.interrupt();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}

			if (!uploadAll && (trainingProfile != null))
				listener.DialogExited("trainingInfo:"
						+ trainingProfile.getTrainingDirFilePath(), true);
			else
				listener.DialogExited("", true);
		}
	}

	/**
	 * Keypad control: center toggles scanning when pictures are allowed, left and right step the
	 * destination selector, and back acts like the cancel button.
	 */
	@Override
	public boolean OnKeyUp(char character, int keyCode, boolean nonSymbolKey) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (canUploadPictures) {
				scanImagesCheckbox.SetChecked(!scanImagesCheckbox.IsChecked());
				SetDimension(x, y, width, height); // alignment
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			destinationSelect.OnKeyUp(character, keyCode, nonSymbolKey);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK && button2 != null) {
			button2.Click();
			return true;
		}

		return super.OnKeyUp(character, keyCode, nonSymbolKey);
	}

	/**
	 * Reads the per-destination flag on the profile and returns true when that flag says the
	 * upload is done. For Smashrun it also returns true for trainings whose sport is not "running"
	 * or that are manual, so bulk mode skips them.
	 */
	private static boolean trainingHasBeenUploadedToDestination(
			TrainingProfile trainingProfile2,
			UploadDownloadDestination destination) {
		if ((destination == UploadDownloadDestination.GPSSPORT)
				&& (!trainingProfile2.hasNotBeenUploadedYet))
			return true;
		if ((destination == UploadDownloadDestination.GPSIES)
				&& (!trainingProfile2.hasNotBeenUploadedYetGPSIES))
			return true;
		if ((destination == UploadDownloadDestination.OSM)
				&& (!trainingProfile2.hasNotBeenUploadedYetOSM))
			return true;
		if ((destination == UploadDownloadDestination.SMASHRUN)
				&& (!trainingProfile2.hasNotBeenUploadedYetSMASHRUN))
			return true;
		if ((destination == UploadDownloadDestination.GOOGLEFIT)
				&& (!trainingProfile2.hasNotBeenUploadedYetGOOGLEFIT))
			return true;
		if ((destination == UploadDownloadDestination.DROPBOX)
				&& (!trainingProfile2.hasNotBeenUploadedYetDROPBOX))
			return true;
		if ((destination == UploadDownloadDestination.SMASHRUN)
				&& ((!trainingProfile2.sport.equals("running"))
						|| trainingProfile2.IsManual() || (!trainingProfile2.hasNotBeenUploadedYetSMASHRUN)))
			return true;
		return false;
	}

	/**
	 * Runs on the thread started by button1. It maps the selected index to a destination,
	 * remembers the choice, authenticates where needed and then takes the bulk or single path.
	 */
	public void run() {

		uploadRunning = true;

		UploadDownloadDestination destination = UploadDownloadDestination.GPSSPORT;
		if (destinationSelect.GetSelectedIndex() == 1)
			destination = UploadDownloadDestination.GPSIES;
		if (destinationSelect.GetSelectedIndex() == 2)
			destination = UploadDownloadDestination.OSM;
		if (destinationSelect.GetSelectedIndex() == 3)
			destination = UploadDownloadDestination.SMASHRUN;
		if (destinationSelect.GetSelectedIndex() == 4)
			destination = UploadDownloadDestination.GOOGLEFIT;
		if (destinationSelect.GetSelectedIndex() == 5)
			destination = UploadDownloadDestination.DROPBOX;

		// Writes the selected name under UPLOAD_DESTINATION_KEY so the constructor preselects it
		// the next time the dialog opens.
		if (RunGPSBase
				.getInstance()
				.getUserProfile()
				.GetExtendedParameter(UPLOAD_DESTINATION_KEY, null) != destinationSelect
				.GetSelectedItem()) {
			RunGPSBase
					.getInstance()
					.getUserProfile()
					.SetExtendedParameter(UPLOAD_DESTINATION_KEY,
							destinationSelect.GetSelectedItem());
		}

		// Only GPS-Sport.net and GPSies.com get a credential check here; GPSies uses its own
		// stored user name and password.
		if (destination != UploadDownloadDestination.OSM
				&& destination != UploadDownloadDestination.SMASHRUN
				&& destination != UploadDownloadDestination.GOOGLEFIT
				&& destination != UploadDownloadDestination.DROPBOX) {
			if (!stopActionRequested) {
				String user = RunGPSBase.getInstance().getUserProfile().userName;
				String pwd = RunGPSBase.getInstance().getUserProfile().password;
				if (destination == UploadDownloadDestination.GPSIES) {
					user = RunGPSBase.getInstance().getUserProfile().gpsiesUserName;
					pwd = RunGPSBase.getInstance().getUserProfile().gpsiesPassword;
				}
				// Missing or empty credentials show a message, reset the running flag and
				// re-enable the start button so the user can try again.
				if ((user == null) || (pwd == null) || (user.length() == 0)
						|| (pwd.length() == 0)) {
					UVGui.GetInstance().ShowMessageBox(
							Trans.t(205),
							Trans.t(206));
					uploadRunning = false;
					button1.SetEnabled(true);
					return;
				}
				Authenticator authenticator = new Authenticator();
				// A non-null result is an error text; it is shown only when the user has not
				// already cancelled.
				String msg = authenticator.Authenticate(user, pwd, destination);
				if ((msg != null) && (!stopActionRequested)) {
					UVGui.GetInstance().ShowMessageBox(
							Trans.t(205), msg);
					uploadRunning = false;
					button1.SetEnabled(true);
					return;
				}
			}
		}

		// Bulk mode: the query covers three months back up to tomorrow, so trainings from today
		// are included.
		if (uploadAll) {
			// select all trainings from the last three months
			Calendar from = Calendar.getInstance();
			from.add(Calendar.MONTH, -3);
			Calendar to = Calendar.getInstance();
			to.add(Calendar.DAY_OF_YEAR, 1);
			Vector<TrainingProfile> trainings = Trainings.Find(from, to);
			if ((trainings != null) && (trainings.size() > 0)) {
				// if the newest training is not uploaded, extend query to last
				// three years
				TrainingProfile lastTraining = trainings.get(0);
				lastTraining.Close();
				if (lastTraining.LoadXml(null))
					if (!trainingHasBeenUploadedToDestination(lastTraining,
							destination)) {
						// from is already three months back, so the widened window starts 39
						// months before now.
						from.add(Calendar.YEAR, -3);
						trainings = Trainings.Find(from, to);
					}
			}

			// When a found training has the same path as the training currently open in the app,
			// the live object is used instead, so this thread locks and updates the same instance
			// the app holds.
			TrainingProfile currentTrainingProfile = RunGPSBase.getInstance()
					.getTrainingProfile();
			String messages = "";

			UVStdProgressBar pb = new UVStdProgressBar();
			int num = 0, numSucceeded = 0, numFailed = 0;
			for (TrainingProfile trainingProfile2 : trainings) {
				if (stopActionRequested)
					break;
				num++;
				// Progress is the share of trainings reached so far; the 3rd of 12 gives 3*100/12
				// = 25. The separate bar pb, not this one, goes to each uploader.
				int p = num * 100 / trainings.size();
				progressBar.SetProgress(p);

				if ((currentTrainingProfile.getTrainingDirFilePath() != null)
						&& (currentTrainingProfile.getTrainingDirFilePath()
								.equals(trainingProfile2
										.getTrainingDirFilePath())))
					trainingProfile = currentTrainingProfile;
				else
					trainingProfile = trainingProfile2;

				synchronized (trainingProfile) {

					trainingProfile.Close();
					// A training whose XML cannot be loaded is skipped and counted neither as
					// success nor as failure.
					if (!trainingProfile.LoadXml(null)) {
						continue;
					}

					if (!trainingHasBeenUploadedToDestination(trainingProfile,
							destination)) {
						String msg;

						// The track protocol is loaded only if it is not in memory yet; any
						// message from loading is collected for the final summary.
						if (trainingProfile.getTrainingProtocol().size() == 0) {
							msg = trainingProfile.Load();
							if (msg != null) {
								messages += msg + " \n\n";
							}
						}
						if ((destination == UploadDownloadDestination.SMASHRUN)
								&& (!trainingProfile.HasPositionData()))
							continue; // smashrun: no position data -> no upload

						// Trainings that cannot be uploaded get their flag cleared, so the
						// uploaded check passes for them; this path calls no SaveXml.
						if (!trainingProfile.CanUpload()) {
							// mark as already uploaded because we cannot upload
							// it
							if (destination == UploadDownloadDestination.GPSSPORT)
								trainingProfile.hasNotBeenUploadedYet = false;
							else if (destination == UploadDownloadDestination.GPSIES)
								trainingProfile.hasNotBeenUploadedYetGPSIES = false;
							else if (destination == UploadDownloadDestination.OSM)
								trainingProfile.hasNotBeenUploadedYetOSM = false;
							else if (destination == UploadDownloadDestination.SMASHRUN)
								trainingProfile.hasNotBeenUploadedYetSMASHRUN = false;
							else if (destination == UploadDownloadDestination.GOOGLEFIT)
								trainingProfile.hasNotBeenUploadedYetGOOGLEFIT = false;
							else if (destination == UploadDownloadDestination.DROPBOX)
								trainingProfile.hasNotBeenUploadedYetDROPBOX = false;
							continue;
						}

						// Average speeds are recomputed with the current wall-clock time and saved
						// before uploading; for GPSies the GPSies user name is passed to SaveXml.
						trainingProfile.ComputeAvgSpeeds(new Date().getTime());
						trainingProfile
								.SaveXml(destination == UploadDownloadDestination.GPSIES ? RunGPSBase
										.getInstance().getUserProfile().gpsiesUserName
										: null);

						// Bulk uploads always pass false for picked pictures, matching the layout
						// that never shows the pick option in this mode.
						uploader = new TrainingUploader(trainingProfile, pb,
								scanImagesCheckbox.IsChecked(), false,
								destination);
						boolean uploaded = uploader.Upload();
						if (uploaded) {
							numSucceeded++;

							// mark as already uploaded
							if (destination == UploadDownloadDestination.GPSSPORT)
								trainingProfile.hasNotBeenUploadedYet = false;
							else if (destination == UploadDownloadDestination.GPSIES)
								trainingProfile.hasNotBeenUploadedYetGPSIES = false;
							else if (destination == UploadDownloadDestination.OSM)
								trainingProfile.hasNotBeenUploadedYetOSM = false;
							else if (destination == UploadDownloadDestination.SMASHRUN)
								trainingProfile.hasNotBeenUploadedYetSMASHRUN = false;
							else if (destination == UploadDownloadDestination.DROPBOX)
								trainingProfile.hasNotBeenUploadedYetDROPBOX = false;
							else if (destination == UploadDownloadDestination.GOOGLEFIT)
								trainingProfile.hasNotBeenUploadedYetGOOGLEFIT = false;

							// Saving right after clearing the flag keeps the training from being
							// picked up by the next bulk run.
							trainingProfile.SaveXml();

						} else
							numFailed++;

						// release memory after upload
						trainingProfile.getTrainingProtocol().clear();
						trainingProfile.getTrainingProtocol().trimToSize();
					}
				}
			}
			// The summary uses the full list size for $n, so skipped trainings appear in neither
			// count: 10 found, 6 uploaded and 1 failed leaves 3 skipped.
			if (!stopActionRequested) {
				String msg = Trans
						.t(501)
						.replace("$u", "" + numSucceeded)
						.replace("$n", "" + trainings.size())
						.replace("$f", "" + numFailed);
				if (destination == UploadDownloadDestination.GPSIES) {
					msg += "\n\n" + Trans.t(798);
				}
				if (!messages.isEmpty())
					msg += "\n\n" + messages;
				UVGui.GetInstance().ShowMessageBox("", Trans.t(500), msg);
			}
		} else {
			// upload a single training
			synchronized (trainingProfile) {
				trainingProfile.Close();
				String loadMessage = null;
				if (trainingProfile.getTrainingProtocol().size() == 0) {
					loadMessage = trainingProfile.Load();
				}
				// Here the time for average speeds comes from Ticker.getTicks(), not from the wall
				// clock as in bulk mode.
				trainingProfile.ComputeAvgSpeeds(Ticker.getTicks());
				trainingProfile
						.SaveXml(destination == UploadDownloadDestination.GPSIES ? RunGPSBase
								.getInstance().getUserProfile().gpsiesUserName
								: null);

				// This uploader reports to the dialog's visible progress bar and gets both picture
				// options from the checkboxes.
				uploader = new TrainingUploader(trainingProfile, progressBar,
						scanImagesCheckbox.IsChecked(), pickImagesCheckbox
								.IsChecked(), destination);
				boolean uploaded = uploader.Upload();
				if (uploaded) {
					// mark as already uploaded
					if (destination == UploadDownloadDestination.GPSSPORT)
						trainingProfile.hasNotBeenUploadedYet = false;
					else if (destination == UploadDownloadDestination.GPSIES)
						trainingProfile.hasNotBeenUploadedYetGPSIES = false;
					else if (destination == UploadDownloadDestination.OSM)
						trainingProfile.hasNotBeenUploadedYetOSM = false;
					else if (destination == UploadDownloadDestination.SMASHRUN)
						trainingProfile.hasNotBeenUploadedYetSMASHRUN = false;
					else if (destination == UploadDownloadDestination.GOOGLEFIT)
						trainingProfile.hasNotBeenUploadedYetGOOGLEFIT = false;
					else if (destination == UploadDownloadDestination.DROPBOX)
						trainingProfile.hasNotBeenUploadedYetDROPBOX = false;

					trainingProfile.SaveXml();
				}
				// Results are not reported after a cancel. Both messages carry "trainingInfo:"
				// plus the training path, the same string the cancel branch passes on exit.
				if (!stopActionRequested) {
					if (!uploaded) // error messages
					{
						String msg = uploader.getMessage();
						// The uploader may give no message; a fixed text is shown instead so the
						// dialog never shows "null".
						if (msg == null)
							msg = "unknown error";
						UVGui.GetInstance().ShowMessageBox(
								"trainingInfo:"
										+ trainingProfile
												.getTrainingDirFilePath(),
								Trans.t(424),
								Trans.t(425)
										+ ": " + msg);
					} else { // messages
						// $d in the success text is replaced by the selector's shown name, and any
						// message from loading the protocol is appended.
						String msg = Trans.t(426).replace("$d",
								destinationSelect.GetSelectedItem());
						if (destination == UploadDownloadDestination.GPSIES) {
							msg += "\n\n" + Trans.t(798);
						}
						if (loadMessage != null)
							msg += "\n\n" + loadMessage;

						UVGui.GetInstance().ShowMessageBox(
								"trainingInfo:"
										+ trainingProfile
												.getTrainingDirFilePath(),
								Trans.t(424), msg);

					}
				}
			}
		}
	}
}

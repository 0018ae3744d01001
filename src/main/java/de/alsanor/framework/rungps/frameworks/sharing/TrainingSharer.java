/*
 * Shares a text summary of a training through the Android share chooser. share(tp) works on a
 * background thread. It checks that the training can be uploaded, that credentials are stored and
 * that the server accepts them; each failure hides the hour glass, shows a message and returns. It
 * then gets a training ID by uploading or by lookup, builds a one-line subject and a multi-line
 * body, and passes both to share(subject, text). setContext must be called first, because the
 * chooser is started from the static context. The checks follow the same order as
 * FacebookSharer.share, without a stop flag or progress updates.
 */
package de.alsanor.framework.rungps.frameworks.sharing;

import android.content.Context;
import android.content.Intent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.GPSSportTrainingIDRetriever;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.File;

public class TrainingSharer {

	static Context context = null;

	public static void setContext(Context context)
	{
		TrainingSharer.context = context;
	}


	public void share(final TrainingProfile tp)
	{
		HourGlass.show();
		
		new Thread()
		{
			public void run()
			{
				if (!tp.CanUpload())
				{
					HourGlass.hide();
					UVGui.GetInstance().ShowMessageBox(
							Trans.t(424),
							Trans.t(433));
					return;
				}

				// create training ID
				String userName = RunGPSBase.getInstance().getUserProfile().userName;
				String password = RunGPSBase.getInstance().getUserProfile().password;
				
				if ((userName == null) || (password == null) || (userName.length() == 0)
						|| (password.length() == 0)) {
					HourGlass.hide();
					UVGui.GetInstance()
							.ShowMessageBox(Trans.t(205),
									Trans.t(206));
					return;
				}
				Authenticator authenticator = new Authenticator();
				String msg = authenticator.Authenticate(userName, password,
						UploadDownloadDestination.GPSSPORT);
				
				if (msg != null) {
					HourGlass.hide();
					UVGui.GetInstance()
							.ShowMessageBox(Trans.t(205), msg);
					return;
				}
				
				int trainingID;
				
				// A new training is uploaded and its ID comes from the uploader; an already
				// uploaded training is looked up by its file name and its parent directory name.
				if (tp.hasNotBeenUploadedYet) {
					TrainingUploader tu = new TrainingUploader(tp,
							new UVStdProgressBar(), false, false,
							UploadDownloadDestination.GPSSPORT);
					tu.UploadGPSSportGPSies();
					trainingID = tu.getTrainingID();
				}
				else {
					GPSSportTrainingIDRetriever r = new GPSSportTrainingIDRetriever();
					String filepath = tp.getTrainingDirFilePath();
					File theFile = new File(filepath);
					trainingID = r.getTrainingID(userName, password, theFile.getName(), theFile.getParentFile().getName());
				}

				// text to share
				long duration = tp.getLapStopWatch().Ticks() + tp.manualDuration * 1000L;
				// The distance is divided by 1000 before formatting, so 10500 plus 0 manual
				// distance is passed on as 10.5.
				double distance = tp.trainingDistanceLoadedFromXml + tp.manualDistance;

				// The subject is the translated sport, the name in quotes only when it is not
				// empty, the distance with its unit, and the time.
				String summary = RunGPSBase.getInstance().getSports().Translate(tp.sport)
						+ " "
						+ ((tp.getName().length() > 0) ? "\"" + tp.getName() + "\" " : "")
						+ FormatUtils.FormatDistance(distance / 1000) + " "
						+ FormatUtils.DistanceUnit() + " "
						+ FormatUtils.FormatTimeStopWatch(duration);
	
				// The body lists labelled values line by line: sport, name, description, start
				// time, duration, distance, total and active average speed, pace, ascent, descent
				// and calories.
				String text = Trans.t(125) + ": "
						+ RunGPSBase.getInstance().getSports().Translate(tp.sport) + "\n "
						+ Trans.t(106) + ": " + tp.getName() + "\n"
						+ Trans.t(126) + ": " + tp.description + "\n"
						+ Trans.t(310) + ": "
						+ FormatUtils.FormatDateTime(tp.startDateTicks, true) + "\n"
						+ Trans.t(103) + ": "
						+ FormatUtils.FormatTimeStopWatch(duration) + "\n"
						+ Trans.t(22) + ": "
						+ FormatUtils.FormatDistance((distance) / 1000) + " "
						+ FormatUtils.DistanceUnit() + "\n"
						+ Trans.t(359) + ": "
						+ FormatUtils.FormatSpeed(tp.avgSpeedTotal)
						+ " " + FormatUtils.SpeedUnit() + "\n "
						+ Trans.t(360) + ": "
						+ FormatUtils.FormatSpeed(tp.avgSpeedActive)
						+ " " + FormatUtils.SpeedUnit() + "\n "
						+ Trans.t(354) + ": "
						+ FormatUtils.FormatPace(60.0 / tp.avgSpeedTotal) + " \n "
						+ Trans.t(353) + ": "
						+ FormatUtils.FormatPace(60.0 / tp.avgSpeedActive) + " \n "
						+ Trans.t(235) + ": "
						+ FormatUtils.FormatAltitude(tp.getElevationComputer().elevationUp) + " "
						+ FormatUtils.AltitudeUnit() + "\n"
						+ Trans.t(236) + ": "
						+ FormatUtils.FormatAltitude(tp.getElevationComputer().elevationDown) + " "
						+ FormatUtils.AltitudeUnit() + "\n"
						+ Trans.t(196) + ": "
						+ ((int) (tp.caloriesLoadedFromXml / 1000.0)) + " kcal"
						+ "\n";
						
				// The portal link is added only for a positive training ID.
				if (trainingID > 0) text = text
						+ "\nhttps://www.training-portal.example/trainings/_" + trainingID
						+ "\n\n";
				text = text + "\nSent from " + "Run.GPS" + "\n";
	
				HourGlass.hide();
				
				// Called from the worker thread, after the hour glass is hidden.
				TrainingSharer.this.share(summary, text);
			}
		}.start();
	}
	
	public void share(String subject, String text) {

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(sharingIntent,
				"Share training ..."));
	}

}

/*
 * Publishes a training to Facebook as an Open Graph fitness action, with optional photos. share
 * checks that the training can be uploaded, that credentials are stored and that the server
 * accepts them; each failure hides the hour glass, shows a message and returns. It then loads the
 * pictures chosen in FacebookPictureSelector, gets a training ID by uploading or by lookup, builds
 * the course URL and the action, and opens the ShareDialog. stop sets a flag that share checks
 * between stages and also stops an upload that is running. init must set the Activity before share
 * is called.
 */
package de.alsanor.framework.rungps.frameworks.sharing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.GPSSportTrainingIDRetriever;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FacebookSharer {
	
	static private Activity activity;
	/**
	 * Set by stop. share checks it before progress 10, after the training ID is obtained and
	 * before the dialog opens, so a stop during a network call takes effect at the next check.
	 */
	boolean stopActionRequired = false;
	
	/**
	 * Kept as a field so that stop can reach an upload in progress.
	 */
	TrainingUploader tu = null;
	
	public static void init(Activity activity) {
		FacebookSharer.activity = activity;
	}
	
	public void stop() {
		this.stopActionRequired = true;
		if (tu != null) tu.stop();
	}
	
	public void share(TrainingProfile trainingProfile, boolean friendsOnly, UVStdProgressBar progressBar) {
		// The SDK is initialised on every call, before any share model classes are built.
		FacebookSdk.sdkInitialize(activity);
		
		if (!trainingProfile.CanUpload()) {
			HourGlass.hide();
			UVGui.GetInstance()
					.ShowMessageBox(
							Trans.t(424),
							Trans.t(433));
			return;
		}
		
		if (stopActionRequired) return;
		progressBar.SetProgress(10);
		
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
		
		progressBar.SetProgress(20);
		
        List<String> ap = FacebookPictureSelector.getInstance().getChosenPictures();
		ArrayList<SharePhoto> photolist = new ArrayList<SharePhoto>();
		// Files that cannot be opened are skipped. Each readable picture is decoded again and
		// capped at 800x800 before it is attached. This comes before the upload, which deletes
		// the picked files once they are in the archive.
		for (String p : ap) {
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(p);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			if (fis != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bitmap2 = resizeBitmap(bitmap, 800, 800);
				// Each photo carries the decoded bitmap itself and is flagged as user-generated.
				SharePhoto photo = new SharePhoto.Builder()
		            .setBitmap(bitmap2)
		            .setUserGenerated(true)
		            .setImageUrl(Uri.parse("https://www.sharing-service.example"))
		            .setCaption("Run.GPS photo")
		            .build();
		        photolist.add(photo);
			}
		}
		
		int trainingID;
		
		// A new training is uploaded and its ID comes from the uploader. An already uploaded
		// training is looked up by its file name and its parent directory name; for
		// <dir>/abc/track.xml these are track.xml and abc.
		if (trainingProfile.hasNotBeenUploadedYet) {
			tu = new TrainingUploader(trainingProfile,
					new UVStdProgressBar(), false, true,
					UploadDownloadDestination.GPSSPORT);
			tu.UploadGPSSportGPSies();
			trainingID = tu.getTrainingID();
		}
		else {
			GPSSportTrainingIDRetriever r = new GPSSportTrainingIDRetriever();
			String filepath = trainingProfile.getTrainingDirFilePath();
			File theFile = new File(filepath);
			trainingID = r.getTrainingID(userName, password, theFile.getName(), theFile.getParentFile().getName());
		}
		
		progressBar.SetProgress(50);
		
		String courseObjectURL = "https://www.sharing-service.example/facebook/services/courseObjectV2.jsp?trainingID=" + trainingID;
		// Adds the device language; for example, training ID 123 on a German-language device ends
		// in trainingID=123&ll=de.
		String courseObjectURLWithLanguage = courseObjectURL + "&ll=" + Locale.getDefault().getLanguage();
		if (stopActionRequired) return;
		
		// share to Facebook
		String facebookActionType = FacebookFitnessActions.getFacebookActionSport(trainingProfile.sport);
		// Sports with no mapping fall back to runs, so the action type is always fitness.runs,
		// fitness.bikes or fitness.walks.
		if (facebookActionType == null) facebookActionType = "runs";
		
		progressBar.SetProgress(80);
		ShareOpenGraphAction.Builder actionbuilder = new ShareOpenGraphAction.Builder()
		    .setActionType("fitness." + facebookActionType)
		    .putString("fitness:course", courseObjectURLWithLanguage);
		// Photos are attached only when at least one picture file could be opened.
		if (!photolist.isEmpty()) actionbuilder.putPhotoArrayList("og:image", photolist);
		ShareOpenGraphAction action = actionbuilder.build();

		// The preview is built from the action's fitness:course property, which is the course URL
		// set above.
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		    .setPreviewPropertyName("fitness:course")
		    .setAction(action)
		    .build();
		
		
		if (stopActionRequired) return;
		progressBar.SetProgress(95);
		
		// The progress dialog is removed before the share dialog is shown.
		UVGui.GetInstance().RemoveDialog();
		ShareDialog.show(activity, content);

	}

	/**
	 * Scales by the smaller of the two ratios so that both sides fit the bounds and the aspect
	 * ratio is kept. A 4000x3000 image bounded to 800x800 gets ratios 0.2 and 0.267 and becomes
	 * 800x600. A 400x200 image gets min(2, 4) = 2 and is enlarged to 800x400. The new sizes are
	 * truncated to int.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
	    int originalWidth = bitmap.getWidth();
	    int originalHeight = bitmap.getHeight();

	    float widthScale = maxWidth / (float) originalWidth;
	    float heightScale = maxHeight / (float) originalHeight;
	    float scaleFactor = Math.min(widthScale, heightScale);

	    int newWidth = (int) (originalWidth * scaleFactor);
	    int newHeight = (int) (originalHeight * scaleFactor);

	    return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

}

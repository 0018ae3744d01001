/*
 * Converts a recorded training into a TCX document and stores it as a file in the root of the
 * user's Dropbox through the CloudRail CloudStorage interface. Callers use the shared instance,
 * set the activity with setMainActivity, then call upload. upload builds a fresh Dropbox client in
 * init and passes the training to doUpload, which filters the training, produces the TCX text,
 * derives the file name and hands both to uploadText. The progress bar passed to upload is stored
 * in a field and advanced to 20, 40, 50 and 100 as these steps run.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download.dropbox;

import android.app.Activity;
import android.util.Log;

import com.cloudrail.si.CloudRail;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.services.Dropbox;
import com.google.android.gms.common.api.GoogleApiClient;

import de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun.TCXFromTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DropboxUploader {

    static final String TAG = "Dropbox Client";
    Activity mainActivity;
    private static final DropboxUploader instance = new DropboxUploader();
    /**
     * Shared formatter for the file name prefix: year-month-day, an underscore, then hours,
     * minutes and seconds with no separators, so the name holds no colons.
     */
    static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
    static final String USER_PROFILE_KEY = "dropboxAccessToken";

    String CLOUDRAIL_KEY = "YOUR_CLOUDRAIL_KEY";

    String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    /**
     * Chooses the Dropbox key and secret pair by testing the package name for each substring in
     * turn; the first match wins, and if none matches the field defaults stay in place.
     */
    private void getKeys ()
    {
        if (ThisApplication.packageName.contains("rungps_lite"))
        {
            APP_KEY = "YOUR_DROPBOX_APP_KEY_LITE";
            APP_SECRET = "YOUR_DROPBOX_APP_SECRET_LITE";
        }
        else
            if (ThisApplication.packageName.contains("rungps_uv_full"))
            {
                APP_KEY = "YOUR_DROPBOX_APP_KEY_UV_FULL";
                APP_SECRET = "YOUR_DROPBOX_APP_SECRET_UV_FULL";
            }
            else
                if (ThisApplication.packageName.contains("rungps_uv_pro_full"))
                {
                    APP_KEY = "YOUR_DROPBOX_APP_KEY_UV_PRO_FULL";
                    APP_SECRET = "YOUR_DROPBOX_APP_SECRET_UV_PRO_FULL";
                }
                else
                    if (ThisApplication.packageName.contains("rungps_trial"))
                    {
                        APP_KEY = "YOUR_DROPBOX_APP_KEY_TRIAL";
                        APP_SECRET = "YOUR_DROPBOX_APP_SECRET_TRIAL";
                    }

        Log.d(TAG, "Application key: " + APP_KEY);
    }

    public static DropboxUploader getInstance ()
    {
        return instance;
    }

    public void setMainActivity(Activity a) { mainActivity = a; }

    CloudStorage cs;

    private UVStdProgressBar progressBar;

    enum AuthState
    {
        unknown, authenticated, notAuthenticated
    }

    AuthState authState = AuthState.unknown;

    private GoogleApiClient mClient = null;

    /**
     * Does nothing without an activity, leaving cs unchanged; otherwise it sets the CloudRail key
     * globally and replaces cs with a new Dropbox client on every call.
     */
    private void init ()
    {
        if (mainActivity == null) return;
        CloudRail.setAppKey(CLOUDRAIL_KEY);
        cs = new Dropbox(mainActivity, APP_KEY, APP_SECRET);
    }

    public void onResume ()
    {
    }

    /**
     * Returns false at once without an activity; the bar must be stored before doUpload because
     * doUpload reports progress only through the field.
     */
    public boolean upload(TrainingProfile trainingProfile, UVStdProgressBar progressBar) {
        if (mainActivity == null) return false;
        progressBar.SetProgress(20);
        this.progressBar = progressBar;

        init();

        return doUpload(trainingProfile);
    }

    /**
     * Returns true, meaning nothing needed uploading, for manual trainings, protocols under 10
     * entries, trainings with no recorded position and TCX with no track points; returns false
     * only for an ERROR TCX or a failed upload.
     */
    private boolean doUpload(TrainingProfile training)
    {
        if (training.IsManual()) return true;
        if (training.getTrainingProtocol().size() < 10) return true;
        if (training.getFirstRecordedPositionTrainingEntry() == null) return true;

        progressBar.SetProgress(40);
        TCXFromTraining t = new TCXFromTraining();
        String p = t.makeTCX(training);

        if (t.getTotalNrOfTrkPtsAdded() == 0) return true;

        // makeTCX reports failure by returning text that begins with "ERROR" rather than by
        // throwing.
        if (p.startsWith("ERROR"))
            // do not upload incorrect TCX files
            return false;
        // The XML declaration is prepended here, so the TCX text produced above lacks one.
        p = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" + p;

        progressBar.SetProgress(50);
        Date d = new Date(training.startDateTicks);
        // The name is the formatted start time, then "_" and the sport, then optionally "_" and
        // the cleaned training name, then ".tcx"; a 25-character cleaned name keeps only its first
        // 20 characters.
        String filename = df.format(d) + "_" + training.sport;

        String tn = training.getName();
        if (tn.length() > 0)
        {
            tn = FormatUtils.CleanName(tn);
            if (tn.length() > 20)
                tn = tn.substring(0,20);
            filename += "_" + tn;
        }

        filename += ".tcx";

        // A null message means success; any exception from uploadText is caught, its text kept in
        // message and logged, and turned into a false result.
        String message = null;
        try {
            uploadText(p, filename);
        } catch (Exception e) {
            e.printStackTrace();
            message = "Error uploading to dropbox: " + e.getMessage();
        }

        progressBar.SetProgress(100);
        Log.d(TAG, "response " + message);

        if (message != null)
            return false;

        return true;
    }

    private void uploadText (String text, String filename)
    {
        // getBytes uses the platform default charset, UTF-8 on Android, which matches the
        // prepended declaration; the byte count, not the character count, is passed as the size.
        byte[] textBytes = text.getBytes();
        InputStream is = new ByteArrayInputStream(textBytes);
        // The file goes to the Dropbox root; the final argument is CloudRail's overwrite flag,
        // passed as false.
        cs.upload("/"+filename, is, textBytes.length, false);
        // The stream is closed after the upload, and a close failure is ignored because a
        // byte-array stream holds no outside resource.
        try {
            is.close();
        } catch (IOException e) {
        }
    }
}

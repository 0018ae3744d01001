/*
 * Uploads one TrainingProfile to the service chosen by an UploadDownloadDestination and returns
 * the outcome as a boolean, keeping the server reply or error text in message for getMessage.
 * SMASHRUN, GOOGLEFIT and DROPBOX go to their uploader singletons. OSM exports a GPX file and
 * posts it with the user's OSM account. Every other value (GPSSPORT, GPSIES, OUTDOORACTIVE) zips
 * the training directory, optionally with photos taken during the training, and posts the archive
 * through FileUploader. The constructor fixes the photo search window, and stop sets a flag that
 * is checked between steps.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import android.content.Context;

import de.alsanor.framework.rungps.coreuv.components.upload_download.dropbox.DropboxUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.google_fit.GoogleFitUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun.SmashrunUploader;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookPictureSelector;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TrainingUploader {
    /**
     * Subdirectory of the configuration root that holds the archive; with UPLOAD_FILENAME as its
     * name, every upload reuses the same path.
     */
    final String DIR = "uploads";
    final String UPLOAD_FILENAME = "upload.zip";

    String configurationRootPath;
    TrainingProfile trainingProfile;
    UVStdProgressBar progressBar;
    boolean searchForPhotos;
    boolean uploadPhotosFromPhotoPicker;
    UploadDownloadDestination uploadDestination;
    String message;
    /**
     * Time window for the photo search, set only when searchForPhotos is true. endTimeTicks stays
     * -1 when no end can be derived.
     */
    long startTimeTicks;
    long endTimeTicks;
    private static Context context;

    final String UPLOAD_URL_GPSSPORT = ThisApplication.gpsSportBaseUrl
        + "services/uploadTrainingArchiveV3.jsp";
    final String UPLOAD_URL_GPSIES = ThisApplication.gpsiesUrl + "upload.do?device=Run.GPS";
    final String UPLOAD_URL_OSM = ThisApplication.openStreetMapUrl + "api/0.6/gpx/create";

    /**
     * Each uploader has its own searcher, so stop can interrupt a photo search that is in
     * progress.
     */
    MediaSearcher mediaSearcher = new MediaSearcher();

    boolean stopActionRequested = false;

    /**
     * Server-assigned ID parsed from a successful GPSSPORT reply; it stays -1 otherwise.
     */
    int trainingID = -1;
    /**
     * Kept after zipping so that a failure message can include its error text.
     */
    EasyZip easyZip;

    public TrainingUploader(TrainingProfile profile, UVStdProgressBar progressBar,
                            boolean searchForPhotos, boolean uploadPhotosFromPhotoPicker,
                            UploadDownloadDestination uploadDestination) {
        trainingProfile = profile;
        this.progressBar = progressBar;
        this.searchForPhotos = searchForPhotos;
        this.uploadPhotosFromPhotoPicker = uploadPhotosFromPhotoPicker;
        this.uploadDestination = uploadDestination;
        if (!searchForPhotos) return;
        startTimeTicks = profile.startDateTicks;
        endTimeTicks = -1;
        // The timestamp of the last protocol entry marks the end of the training; the vector is
        // locked while it is read.
        Vector<TrainingEntry> tp = profile.getTrainingProtocol();
        synchronized (tp) {
            if (tp != null && tp.size() > 0)
                endTimeTicks = tp.elementAt(tp.size() - 1).timestamp;
        }
        // Without protocol entries, the manual duration multiplied by 1000 is added to the start:
        // manualDuration 1800 gives startTimeTicks + 1800000. If both are missing, endTimeTicks
        // stays -1.
        if (endTimeTicks == -1 && profile.manualDuration != 0) {
            endTimeTicks = startTimeTicks + (long)profile.manualDuration * 1000l;
        }
    }

    public static void setContext(Context context) {
        TrainingUploader.context = context;
    }

    /**
     * Also stops the media searcher and swaps in a fresh bar, so further progress no longer
     * reaches the caller. The upload methods return false at their next check of the flag.
     */
    public void stop() {
        stopActionRequested = true;
        mediaSearcher.stop();
        progressBar = new UVStdProgressBar();
    }

    public String getMessage() {
        return message;
    }

    public boolean Upload() {
        progressBar.SetProgress(10);
        switch(this.uploadDestination) {
            case OSM: return UploadOSM();
            case SMASHRUN: return UploadSmashrun();
            case GOOGLEFIT: return UploadGoogleFit();
            case DROPBOX: return UploadDropbox();
            // The default covers GPSSPORT, GPSIES and OUTDOORACTIVE.
            default:
                return UploadGPSSportGPSies();
        }
    }

    public boolean UploadSmashrun() {
        return SmashrunUploader.getInstance().upload(trainingProfile, progressBar);
    }

    public boolean UploadGoogleFit() {
        return GoogleFitUploader.getInstance().insertSession(
                trainingProfile, progressBar);
    }

    public boolean UploadDropbox() {
        return DropboxUploader.getInstance().upload(
                trainingProfile, progressBar);
    }

    /**
     * Builds <configuration root>/uploads/upload.zip, creating the directory if needed. Returns
     * null when the archive could not be built.
     */
    public String prepareZipFileForUpload() {
        String zipDirPath = RunGPSBase.getInstance().getConfigurationRootPath()
                + File.separatorChar + DIR;
        new File(zipDirPath).mkdirs();
        String zipFilename = zipDirPath + File.separatorChar + UPLOAD_FILENAME;
        if (!CreateTrainingZIPFile(zipFilename)) return null;
        return zipFilename;
    }

    public boolean UploadGPSSportGPSies() {
        message = null;
        // The profile stays locked for the whole upload. If it is the training currently held by
        // RunGPSBase, it is closed and saved first, so the archive holds its latest state.
        synchronized (trainingProfile) {
            if (trainingProfile == RunGPSBase.getInstance().getTrainingProfile()) {
                trainingProfile.Close();
                trainingProfile.SaveXml();
                trainingProfile.setIsChanged(false);
            }

            progressBar.SetProgress(5);
            // For GPSIES a GPX export is written into the training directory before zipping, so it
            // ends up in the archive.
            if (uploadDestination == UploadDownloadDestination.GPSIES)
                trainingProfile.ExportGPX(trainingProfile.getTrainingDirFilePath()
                        + File.separatorChar + "training.gpx");

            progressBar.SetProgress(10);
            String filePath = prepareZipFileForUpload();
            if (filePath == null) {
                message = "Failed to create ZIP archive for uploading";
                if (easyZip != null) message += ": " + easyZip.getError();
                return false;
            }

            progressBar.SetProgress(30);
            if (stopActionRequested) return false;

            // The server file name is the last segment of the training directory plus the Base64
            // password: "/root/trainings/t42/" becomes "t42", then "t42_" + Base64 + ".zip". A
            // separator at index 0 is not stripped, because spos must be above 0.
            String uploadFilename = trainingProfile.getTrainingDirFilePath();
            if (uploadFilename.endsWith("" + File.separatorChar))
                uploadFilename = uploadFilename.substring(0, uploadFilename.length() - 1);
            int spos = uploadFilename.lastIndexOf(File.separatorChar);
            if (spos > 0) uploadFilename = uploadFilename.substring(spos + 1);
            String pwd;
            if (uploadDestination == UploadDownloadDestination.GPSSPORT)
                pwd = RunGPSBase.getInstance().getUserProfile().password;
            else
                pwd = RunGPSBase.getInstance().getUserProfile().gpsiesPassword;
            // If the charset is unavailable, pwdBase64 stays empty and the name ends in "_.zip".
            String pwdBase64 = "";
            try {
                pwdBase64 = Base64.toBase64String(pwd.getBytes(Poster.encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            uploadFilename += "_" + pwdBase64 + ".zip";

            if (stopActionRequested) return false;
            try {
            	FileUploader fu = new FileUploader(progressBar);
                fu.setTimeout(10000);
            	Map<String, String> params = new HashMap<String, String>();
            	// GPSSPORT sends the archive in parts of 512000 bytes; GPSIES and OUTDOORACTIVE
            	// both go to UPLOAD_URL_GPSIES in a single request.
            	if (uploadDestination == UploadDownloadDestination.GPSSPORT)
            		message = fu.UploadFileInParts(
                            filePath, uploadFilename, params,
                            UPLOAD_URL_GPSSPORT, "application/zip", "formFile",
                            null, null, 512 * 1000l);
            	else message = fu.UploadFile(
            			filePath, uploadFilename, params,
            			UPLOAD_URL_GPSIES, "application/zip", "formFile",
            			null, null);
            } catch (Exception e) {
            	message = "" + e.getMessage();
            	return false;
            }
            if (message == null) {
            	message = "UNKNOWN ERROR";
            	return false;
            }
            message = message.trim();
            // Only a trimmed reply starting with SUCCESS or OK counts as success. Otherwise the
            // reply stays in message and the archive is kept on disk.
            if (!(message.startsWith("SUCCESS") || message.startsWith("OK")))
            	return false;

            new File(filePath).delete();
            if (uploadDestination == UploadDownloadDestination.GPSSPORT) {
                // The last space-separated token is taken as the ID when there are at least three
                // tokens, so "SUCCESS ID 4711" gives 4711. A non-numeric token leaves trainingID
                // unchanged.
                String[] parts = FormatUtils.split(message, ' ');
                if (parts.length >= 3) {
                    try {
                        trainingID = Integer.parseInt(parts[parts.length - 1]);
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
            return true;
        }
    }

    public int getTrainingID() {
        return trainingID;
    }

    public boolean UploadOSM() {
        message = null;
        synchronized (trainingProfile) {
            if (trainingProfile == RunGPSBase.getInstance().getTrainingProfile()) {
                trainingProfile.Close();
                trainingProfile.SaveXml();
                trainingProfile.setIsChanged(false);
            }
            progressBar.SetProgress(10);
            
            if (stopActionRequested) return false;
            String uploadFilename = trainingProfile.getTrainingDirFilePath() + File.separatorChar
                    + "training.gpx";
            // The GPX is exported into the training directory and must exist afterwards; otherwise
            // the method returns false with message still null.
            trainingProfile.ExportGPX(uploadFilename);
            progressBar.SetProgress(30);
            if (!new File(uploadFilename).exists())
            	return false;
            
            if (stopActionRequested) return false;
            UserProfile up = RunGPSBase.getInstance().getUserProfile();
            String uname = up.osmUserName;
            String pwd = up.osmPassword;
           
            try {
            	FileUploader fu = new FileUploader(progressBar);
            	Map<String, String> params = new HashMap<String, String>();
            	// Sent as form fields: public as "0", the training name (or a fixed fallback) as
            	// description, and the sport plus description, cleaned, as tags.
            	params.put("public", "0");
            	String s = trainingProfile.getName();
                if (s == null || s.length() ==0) s = "Run.GPS Track";
                params.put("description", s);
            	s = trainingProfile.sport + " " + trainingProfile.description;
            	s = clean(s);
            	params.put("tags", s);
            	message = fu.UploadFile(
            			uploadFilename, "upload.gpx", params, 
            			UPLOAD_URL_OSM, "application/octet-stream",
            			"file", uname, pwd);
            } catch (Exception e) {
            	message = e.getMessage();
            	return false;
            }
            if (message == null) {
            	message = "UNKNOWN ERROR";
            	return false;
            }
            message = message.trim();
            // Any non-empty trimmed reply counts as success; its content is not checked.
            if (message.length() > 0) return true;
            return false;
        }
    }

    /**
     * Replaces &, ?, /, \, ' and " with spaces and keeps the length, so "Run & Fun/Park" becomes
     * "Run   Fun Park". Null gives the empty string.
     */
    String clean(String s) {
    	if (s == null) return "";
    	s = s.replace('&', ' ');
    	s = s.replace('?', ' ');
    	s = s.replace('/', ' ');
    	s = s.replace('\\', ' ');
    	s = s.replace('\'', ' ');
    	s = s.replace('\"', ' ');
    	return s;
    }
    
    /**
     * Collects the plain files of the training directory (subdirectories are skipped, not
     * entered), then photos that MediaSearcher finds in each storage directory within the time
     * window, then pictures chosen in the picker. It zips them all with their last-modified times.
     * A stop request ends the directory listing early, but the archive is still built from what
     * was collected.
     */
    boolean CreateTrainingZIPFile(String zipFilePath) {

        String trainingDirPath = trainingProfile.getTrainingDirFilePath();
        Vector<String> v = new Vector<String>();
        String zeile;
        String[] dirListe = (new File(trainingDirPath)).list();
        if (dirListe != null) {
            for (String token : dirListe) {
                if (stopActionRequested) break;
                zeile = token;
                if ((new File(trainingDirPath, zeile)).isDirectory()) continue;
                zeile = trainingDirPath + File.separatorChar + zeile;
                v.add(zeile);
            }
        }

        String[] searchDirectories;
        if (searchForPhotos) {

            // search photos in all storage directories
            searchDirectories = ConfigurationRootPath.getStorageDirectoriesWithStdDir().toArray(new String[0]);
            for (String searchDirectory : searchDirectories) {
                mediaSearcher.SearchForPhotos
                        (v, searchDirectory + File.separatorChar,
                                startTimeTicks, endTimeTicks, true);
            }
        }
        // These timestamps come from the searcher; picker entries are added below, so every photo
        // in the archive carries a timestamp.
        Map<String, Long> timeStampMap = mediaSearcher.getLastModifiedTimestamps();

        // check for photos the user may have selected for upload
        if (uploadPhotosFromPhotoPicker) {
            FacebookPictureSelector ps = FacebookPictureSelector.getInstance();
            for(String path : ps.getChosenPictures()) {
                if (path == null) continue;
                v.add(path);
                timeStampMap.put(path, (Long) ps.getLastModifiedTimestamps().get(path));
            }
        }

        easyZip = new EasyZip(zipFilePath);
        boolean retval = easyZip.Create(File.separator, v, false, timeStampMap);

        // remove temporary image files
        for (String path : v) {
            if (path.endsWith("_SSzRunGPS.jpg")) {
                new File(path).delete();
            }
        }

        return retval;
    }
}

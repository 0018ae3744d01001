/*
 * Exchanges data between the watch and the paired phone app through the Wearable Data API.
 * readDataMap applies incoming data maps: an "updateConfiguration" command updates formats,
 * languages, step and swim settings, the user profile and button layout, while "updateData" copies
 * live tracking values only in remote-control mode. Outgoing heart rates, commands and trainings
 * go out as urgent data items under fixed paths, each stamped with a value from nextCount.
 * syncAllToHost(boolean) gathers recent trainings on a background thread and sends them one by
 * one, each send's result callback starting the next. The counter, the sync timestamp and the
 * running-sync count are guarded by the instance lock.
 */
package de.alsanor.rungps.wear_core.data_exchange;

import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.rungps.wear_core.rungps.WearInfoPages;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class DataExchangeHandler {

    /**
     * Minimum gap between non-forced full syncs; a non-forced call 20 seconds after the last
     * completed sync returns without doing anything, one 31 seconds after it proceeds.
     */
    private static final long SYNC_ALL_PAUSE_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Value written under "com.example.key.count" into every outgoing data item, so consecutive
     * items at the same path differ in content; the Data API only reports an item as changed when
     * its content changes.
     */
    int count = 0;
    private GoogleApiClient googleApiClient;
    /**
     * Starts at 0, so a first reading of 0 is never sent.
     */
    private int lastHeartRate = 0;
    private long lastSyncAllTimestamp = 0;
    /**
     * Number of sync threads currently inside runSyncAll; forced calls skip the check and can push
     * it above 1.
     */
    private int syncAllRunning = 0;

    private DataExchangeHandler() {
    }

    public DataExchangeHandler(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    /**
     * Synchronized because command threads, the sync thread and result callbacks can all call it
     * at once; returns the value before incrementing, so the first item gets 0.
     */
    private synchronized int nextCount() {
        return count++;
    }

    /**
     * Stores the map and its count on rungpsData, dispatches on the command string, and calls
     * setUpdated for every map, including ones with an unknown or missing command.
     */
    public void readDataMap(DataMap dataMap, RunGPSData rungpsData) {

        rungpsData.dataMap = dataMap;
        rungpsData.count = dataMap.getInt("com.example.key.count");
        String command = dataMap.getString("de.alsanor.key.command");

        if ("updateConfiguration".equals(command)) {
            // Enum.valueOf throws if the sent string names no constant or is missing, so the phone
            // must send exact enum names.
            FormatUtils.distanceFormat = DistanceFormat.valueOf(dataMap.getString("de.alsanor.key.distance_format"));
            FormatUtils.altitudeFormat = AltitudeFormat.valueOf(dataMap.getString("de.alsanor.key.altitude_format"));
            rungpsData.aboutText = dataMap.getString("de.alsanor.key.aboutText");
            rungpsData.phoneAppIsRunning = dataMap.getBoolean("de.alsanor.key.show_notification");
            rungpsData.useAndroidWearHeartRateMonitor = dataMap.getBoolean("de.alsanor.key.useHeartRate");
            rungpsData.useAndroidWearHeartRateMonitorInBackground =
                    dataMap.getBoolean("de.alsanor.key.useHeartRateInBackground");
            rungpsData.keepScreenTurnedOn = dataMap.getBoolean("de.alsanor.key.keepScreenOn");
            Configuration configuration = RunGPSBase.getInstance().getConfiguration();
            String newLanguage = dataMap.getString("de.alsanor.key.language");
            String oldLanguage = configuration.getTextLanguage();
            // Translations are reloaded only when the language actually changes, and the
            // configuration is saved first.
            if (newLanguage != null && !newLanguage.equals(oldLanguage)) {
                configuration.setTextLanguage(newLanguage);
                configuration.Save();
                Trans.load(RunGPSBase.numberOfTranslatedTexts);
            }
            newLanguage = dataMap.getString("de.alsanor.key.voice_language");
            if (newLanguage != null) configuration.setVoiceLanguage(newLanguage);
            configuration.setSwimLaneLength(dataMap.getDouble("de.alsanor.swimLaneLengthKey"));
            // The swim lane length must be set before this reload, or the tracking mode keeps the
            // old value.
            TrackingModeWear.getInstance().reloadSwimLaneLength();
            configuration.setStepLengthRunning(dataMap.getDouble("de.alsanor.stepLengthRunningKey"));
            configuration.setStepLengthWalking(dataMap.getDouble("de.alsanor.stepLengthWalkingKey"));
            // Reloaded only after both running and walking step lengths are set.
            TrackingModeWear.getInstance().reloadStepLength();
            UserProfile up = RunGPSBase.getInstance().getUserProfile();
            up.age = dataMap.getInt("de.alsanor.key.userAge");
            up.weight = dataMap.getDouble("de.alsanor.key.userWeight");
            up.isFemale = dataMap.getBoolean("de.alsanor.key.isFemale");
            up.size = dataMap.getInt("de.alsanor.key.userSize");
            up.save();
            // Receives the whole map, so the button keys are read from the same update.
            WearInfoPages.getInstance().setButtonsConfigurationFromDataMap(rungpsData.dataMap);
        }

        if ("updateData".equals(command)) {
            // In any other tracking mode, "updateData" changes nothing except the setUpdated call
            // below.
            if (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl) {
                RunGPSBase.getInstance().getTrainingProfile().sport =
                        dataMap.getString("de.alsanor.key.sport");
                rungpsData.distance = dataMap.getDouble("de.alsanor.key.distance");
                rungpsData.timeTicks = dataMap.getLong("de.alsanor.key.time");
                rungpsData.isRunning = dataMap.getBoolean("de.alsanor.key.isRunning");
                rungpsData.heading = dataMap.getDouble("de.alsanor.key.heading");
                rungpsData.recommendedHeading = dataMap.getDouble("de.alsanor.key.recommendedHeading");
                rungpsData.distanceFromRoute = dataMap.getDouble("de.alsanor.key.distanceFromRoute");
                rungpsData.distanceToNextTurningPoint =
                        dataMap.getDouble("de.alsanor.key.distanceToNextTurningPoint");
                rungpsData.nextTurningPointAngle =
                        dataMap.getDouble("de.alsanor.key.nextTurningPointAngle");
                rungpsData.remainingDistance =
                        dataMap.getDouble("de.alsanor.key.remainingDistance");
            }
        }
        rungpsData.setUpdated();
    }

    /**
     * Sends only when the rate changes; readings 142, 142, 145 produce two items. Heart rate items
     * go to "/rungpsWearData" without a command key.
     */
    public void sendHeartRateToRunGPS(int hr) {
        if (hr != lastHeartRate) {
            lastHeartRate = hr;
            PutDataMapRequest putDataMapReq =
                    PutDataMapRequest.create("/rungpsWearData");
            putDataMapReq.getDataMap().putInt("com.example.key.count", nextCount());
            putDataMapReq.getDataMap().putInt("de.alsanor.key.heartRate", hr);
            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
            // Asks the Data API to deliver the item right away rather than batching it.
            putDataReq.setUrgent();
            Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
        }
    }

    // asynchron
    public void sendCommandToRunGPS(final String command) {
        // Runs the send on a new thread so the caller is never blocked; no extra value is attached
        // and the result is not awaited.
        new Thread() {
            @Override
            public void run() {
                sendCommandToRunGPS(command, null, false);
            }
        }.start();
    }

    public void sendCommandToRunGPS(String command, String extraValue, boolean waitFor) {
        // The command name is part of the path, so "setSport" goes to
        // "/rungpsWearWear2PhoneCommandsetSport" and different commands do not overwrite each
        // other's item.
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/rungpsWearWear2PhoneCommand" + command);
        putDataMapReq.getDataMap().putInt("com.example.key.count", nextCount());
        putDataMapReq.getDataMap().putString("de.alsanor.key.command", command);
        if (extraValue != null)
            putDataMapReq.getDataMap().putString("de.alsanor.key.extraValue", extraValue);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        putDataReq.setUrgent();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
        // Blocks for at most 3 seconds and ignores the outcome; awaiting a PendingResult on the
        // main thread throws, so waitFor must only be true off the UI thread.
        if (waitFor) pendingResult.await(3, TimeUnit.SECONDS);
    }

    public void sendSportToRunGPS() {
        // Sends the current sport as the extra value without waiting for delivery.
        sendCommandToRunGPS("setSport", RunGPSBase.getInstance().getTrainingProfile().sport, false);
    }

    public void syncAllToHost(final boolean force) {
        synchronized (this) {
            // Check and increment happen under one lock so two concurrent non-forced calls cannot
            // both start a sync.
            if (!force && (syncAllRunning > 0
                    || System.currentTimeMillis() - lastSyncAllTimestamp < SYNC_ALL_PAUSE_MS)) return;
            syncAllRunning++;
        }
        new Thread() {      // get out of main (blocking) thread
            @Override
            public void run() {
                try {
                    runSyncAll();
                } finally {
                    // This runs when runSyncAll returns, which is after the first training was
                    // queued, not after the whole list is sent, because later sends happen in
                    // result callbacks.
                    synchronized (DataExchangeHandler.this) {
                        syncAllRunning--;
                    }
                }
            }

            private void runSyncAll() {
                // Each sync runs on a fresh thread, so this single prepare call stays within the
                // once-per-thread limit; the looper is never started with Looper.loop here.
                Looper.prepare();
                Node targetNode = getTargetNode();
                if (targetNode != null) {
                    // The window reaches from one month back to one day ahead; run on 15 March at
                    // 10:00, it spans 15 February 10:00 to 16 March 10:00.
                    Calendar dateFrom = Calendar.getInstance();
                    dateFrom.add(Calendar.MONTH, -1);
                    Calendar dateTo = Calendar.getInstance();
                    dateTo.add(Calendar.DAY_OF_YEAR, 1);
                    Vector<TrainingProfile> trainings = Trainings.Find(dateFrom, dateTo);
                    int count = 0;
                    List<TrainingProfile> lt = new LinkedList<>();
                    String currentTrainingDirFilePath =
                            RunGPSBase.getInstance().getTrainingProfile().getTrainingDirFilePath();
                    for (TrainingProfile trainingProfile : trainings) {
                        // Locks each profile, closes it and reloads its XML so the flags read
                        // below are current; profiles that fail to load are skipped.
                        synchronized (trainingProfile) {
                            trainingProfile.Close();
                            if (!trainingProfile.LoadXml(null)) continue;
                            boolean currentTraining = (currentTrainingDirFilePath != null &&
                                    currentTrainingDirFilePath.equals(trainingProfile.getTrainingDirFilePath()));
                            // The current training is sent only while flagged as not yet synced;
                            // other trainings are included whatever their flag.
                            if (currentTraining && (!trainingProfile.hasNotBeenSyncedToWearHost)) continue;
                            // Trainings with no start time are skipped.
                            if (trainingProfile.startDateTicks == 0) continue;
                            ++count;
                            lt.add(trainingProfile);
                        }
                    }
                    // The toast shows how many trainings will be sent; a forced sync shows it even
                    // when the count is 0.
                    if (count > 0 || force) {
                        // Fills the translated text's "$n" placeholder with the count; the toast
                        // must be posted to the UI thread.
                        final String sf = Trans.t(934).replace("$n", "" + count);
                        UVGui.GetInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UVToast.show(sf);   // post message to UI thread
                            }
                        });
                    }
                    // Starts the chain; only the first send happens on this thread.
                    syncAllToHost(lt);
                    synchronized (DataExchangeHandler.this) {
                        // Set only when a target node was found, so with no connected node the
                        // next non-forced call can retry at once.
                        lastSyncAllTimestamp = System.currentTimeMillis();
                    }
                }
            }
        }.start();
    }

    /**
     * Takes the head of the list and sends it; the next element is taken in that send's result
     * callback, so the list shrinks one per delivered item. If syncToHost returns false before
     * registering a callback, the rest of the list is not processed in this run.
     */
    private void syncAllToHost(List<TrainingProfile> lt) {
        if (lt.isEmpty()) return;
        TrainingProfile tp = lt.remove(0);
        syncToHost(tp, lt);
    }

    /**
     * Returns false when zipping or reading the file fails, true once the item was handed to the
     * Data API with a result callback.
     */
    private boolean syncToHost(final TrainingProfile trainingProfile, final List<TrainingProfile> norunningProfiles) {

        synchronized (trainingProfile) {
            // just for running training: save and close
            if (trainingProfile == RunGPSBase.getInstance().getTrainingProfile()) {
                trainingProfile.Close();
                trainingProfile.SaveXml();
                trainingProfile.setIsChanged(false);
            }

            // zip training
            TrainingUploader trainingUploader = new TrainingUploader(trainingProfile,
                    new UVStdProgressBar(), false, false,
                    UploadDownloadDestination.GPSSPORT);
            String binaryFilePath = trainingUploader.prepareZipFileForUpload();
            if(binaryFilePath == null) return false;

            PutDataMapRequest putDataMapReq =
                    PutDataMapRequest.create("/rungpsWearWear2PhoneCommandsyncTraining");
            putDataMapReq.getDataMap().putInt("com.example.key.count", nextCount());
            putDataMapReq.getDataMap().putString("de.alsanor.key.command", "syncTraining");

            // The whole zip is read into memory and wrapped as an Asset attached to the data item.
            byte[] binaryData = FileUtils.readBinaryFile(binaryFilePath);
            if (binaryData == null) return false;
            Log.d(ThisApplication.appName, "Syncing training " + trainingProfile.getTrainingDirFilePath());

            Asset asset = Asset.createFromBytes(binaryData);
            putDataMapReq.getDataMap().putAsset("de.alsanor.key.syncTrainingBinaryData", asset);
            // The training directory path goes along so the phone can tell which training the
            // bytes belong to.
            putDataMapReq.getDataMap().putString("de.alsanor.key.syncTrainingBinaryDataFilename", trainingProfile.getTrainingDirFilePath());
            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
            putDataReq.setUrgent();
            PendingResult<DataApi.DataItemResult> pendingResult =
                    Wearable.DataApi.putDataItem(googleApiClient, putDataReq);

            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {

                    // On success the profile is loaded, marked as synced, saved and closed; on
                    // failure only a log entry is written and the flag stays set, so a later sync
                    // includes it again.
                    if (dataItemResult.getStatus().isSuccess()) {

                        Log.d(ThisApplication.appName,
                                        "Success in sending TrainingProfile " + trainingProfile.getTrainingDirFilePath());
                        trainingProfile.Load();
                        trainingProfile.hasNotBeenSyncedToWearHost = false;
                        trainingProfile.SaveXml();
                        trainingProfile.Close();

                    } else {

                        Log.e(ThisApplication.appName,
                                "FAILED to send TrainingProfile " + trainingProfile.getTrainingDirFilePath() +
                                        ", message: " + dataItemResult.getStatus().getStatusMessage());

                    }
                    // The chain continues whether the send succeeded or failed.
                    syncAllToHost(norunningProfiles);
                }
            });
        }
        return true;
    }


    /**
     * Sends the zip over a channel to the given node and blocks until the transfer completes,
     * marking the training as synced only on success.
     */
    private boolean syncToHostCHANNEL(Node targetNode, TrainingProfile trainingProfile) {

        synchronized (trainingProfile) {
            // just for running training: save and close
            if (trainingProfile == RunGPSBase.getInstance().getTrainingProfile()) {
                trainingProfile.Close();
                trainingProfile.SaveXml();
                trainingProfile.setIsChanged(false);
            }

            // zip training
            TrainingUploader trainingUploader = new TrainingUploader(trainingProfile,
                    new UVStdProgressBar(), false, false,
                    UploadDownloadDestination.GPSSPORT);
            String binaryFilePath = trainingUploader.prepareZipFileForUpload();
            if(binaryFilePath == null) return false;

            Log.d(ThisApplication.appName, "Syncing training " + trainingProfile.getTrainingDirFilePath());
            // Both the channel opening and the transfer are awaited, so this must run off the main
            // thread.
            Status status = sendFile(targetNode, new File(binaryFilePath)).await();

            if (status.isSuccess()) {

                Log.d(ThisApplication.appName,
                        "Success in sending TrainingProfile " + trainingProfile.getTrainingDirFilePath());
                trainingProfile.hasNotBeenSyncedToWearHost = false;
                trainingProfile.SaveXml();

            } else {
                Log.e(ThisApplication.appName,
                        "FAILED to send TrainingProfile " + trainingProfile.getTrainingDirFilePath() +
                                ", message: " + status.getStatusMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Opens a channel on "/rungpsWearFilesync" to the node, blocking until it is open, then
     * returns the pending result of the file transfer without waiting for it.
     */
    private PendingResult<Status> sendFile(Node node, File file) {
        ChannelApi.OpenChannelResult result =
                Wearable.ChannelApi.openChannel(
                        googleApiClient,
                        node.getId(),
                        "/rungpsWearFilesync").await();
        Channel channel = result.getChannel();
        Uri uri = Uri.fromFile(file);
        return channel.sendFile(googleApiClient, uri);
    }


    /**
     * Blocks until the node list arrives; returns null when no node is connected, otherwise the
     * first node in the list the API returns.
     */
    private Node getTargetNode() {
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        if (nodes == null || nodes.getNodes().isEmpty()) return null;
        return nodes.getNodes().get(0);
    }
}

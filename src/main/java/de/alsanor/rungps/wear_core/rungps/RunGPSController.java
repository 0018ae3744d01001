/*
 * Central command point on the watch for starting, stopping, splitting and replacing trainings,
 * and for shutting the app down. It works on the shared RunGPSBase singleton and runs slow steps,
 * such as closing a training, on background threads behind the HourGlass. In remote-control mode
 * it relays the new-training command to the phone through the DataExchangeHandler. The singleton
 * is cleared at the end of shutdown, so the next getInstance call builds a fresh controller.
 */
package de.alsanor.rungps.wear_core.rungps;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingGPSQualityReporter;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingIntervalTrainer;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingNavigator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.speaker.tts.NativeSpeechEngine;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.rungps.wear_core.data_exchange.DataExchangeHandler;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

public class RunGPSController
{
    static RunGPSController instance;
    
    public static synchronized RunGPSController getInstance()
    {
        return instance == null ? createInstance() : instance;
    }
    
    /**
     * Replaces any existing instance unconditionally. Callers that still hold the old object keep
     * its separate DataExchangeHandler.
     */
    public static synchronized RunGPSController createInstance()
    {
        instance = new RunGPSController();
        return instance;
    }
        
    // non singleton members ////////////////////////////////////////////////////////////
    
    private DataExchangeHandler dataExchangeHandler;
    
    public DataExchangeHandler getDataExchangeHandler()
    {
        return dataExchangeHandler;
    }

    /**
     * Must be set before NewTraining is called in remote-control mode, because that path
     * dereferences it.
     */
    public void setDataExchangeHandler(DataExchangeHandler dataExchangeHandler)
    {
        this.dataExchangeHandler = dataExchangeHandler;
    }
    
    /////////////////////////////////////////////////////////////////

    private void uploadToGpsSport(TrainingProfile trainingProfile)
    {
        // An upload runs only when more than autoUploadPauseTime (10000) ticks have passed. While
        // it runs, the timestamp sits 100000 ticks in the future, so any call in the meantime sees
        // a negative difference and returns. Afterwards the timestamp is reset to the finish time.
        if((Ticker.getTicks() - lastAutoUploadTimestamp) > autoUploadPauseTime)
        {
            // prevent repeat now for some seconds
            lastAutoUploadTimestamp = Ticker.getTicks() + 100000; 
            
            UserProfile up = RunGPSBase.getInstance().getUserProfile();
            up.userName = "demo_user";
            up.password = "PASSWORD_PLACEHOLDER";
            Log.d(ThisApplication.appName, "Uploading training");
            TrainingUploader trainingUploader = new TrainingUploader(trainingProfile, new UVStdProgressBar(), 
                    false, false, UploadDownloadDestination.GPSSPORT);
            trainingUploader.Upload();
            lastAutoUploadTimestamp = Ticker.getTicks();
        }
    }
    
    final static long autoUploadPauseTime = 10000;
    private long lastAutoUploadTimestamp = 0;
    
    public void StartStopTraining()
    {
        final RunGPSBase srb = RunGPSBase.getInstance();
        final TrainingProfile trainingProfile = srb.getTrainingProfile();
        // These four flags are set on every call, both on start and on stop.
        srb.getTrainingProfile().hasNotBeenUploadedYet = true;
        srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
        srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
        srb.getTrainingProfile().hasNotBeenUploadedYetSMASHRUN = true;
        // A running lap stopwatch means a training is in progress, so this call stops it;
        // otherwise it starts one.
        if(trainingProfile.getLapStopWatch().IsRunning())
        {
            // Closing the profile runs on a worker thread while the HourGlass is shown, and the
            // worker hides it when done.
            HourGlass.show();
            
            // stop
            new Thread() 
            {
                public void run() 
                {
                    TrainingProfile trainingProfile = srb.getTrainingProfile();
                    trainingProfile.
                        addProtocolEntry(TrainingEntryType.TrainingStop, false);
            		if(RunGPSBase.getInstance().getConfiguration().GetVibrationEnabled())
            			MyVibrator.Vibrate200MSNonBlocking();
                    trainingProfile.Close();
                    Log.d(ThisApplication.appName, "Training stopped");
                    HourGlass.hide();
                }
            }.start();
        } 
        else
        {
            // start
            trainingProfile.addProtocolEntry(TrainingEntryType.TrainingStart, false);
            if(RunGPSBase.getInstance().getConfiguration().GetVibrationEnabled())
            	MyVibrator.Vibrate200MSNonBlocking();
            Log.d(ThisApplication.appName, "Training started");
            trainingProfile.SaveXml();  // save quickly to avoid loosing data
            // Notified last, after the start entry has been recorded and saved synchronously on
            // the calling thread.
            TrackingModeWear.getInstance().onTrainingStart();
        }
    }

    public void SplitTraining()
    {
        final RunGPSBase srb = RunGPSBase.getInstance();
        final TrainingProfile trainingProfile = srb.getTrainingProfile();
        trainingProfile.addProtocolEntry(TrainingEntryType.Lap, false);
        TalkingInformationEngine.getInstance().AnnounceLap(trainingProfile);
    }
    
    public void NewTraining()
    {
        final RunGPSBase srb = RunGPSBase.getInstance();
        HourGlass.show();
        // On a worker thread, the old profile is closed and added to the instant trail map before
        // a fresh TrainingProfile replaces it in RunGPSBase.
        new Thread() 
        {
            public void run() 
            {
                TrainingProfile trainingProfile = srb.getTrainingProfile();
                trainingProfile.Close();
                trainingProfile.AddToInstantTrailMap();
                trainingProfile = new TrainingProfile();
                srb.setTrainingProfile(trainingProfile);
                HourGlass.hide();
            }
        }.start();

        // Sent right away on the calling thread, without waiting for the worker that replaces the
        // local profile.
        if(TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
            dataExchangeHandler.sendCommandToRunGPS("newTraining");
    }

    public void CreateTrainingEntryIfGPSNotConnected()
    {
        RunGPSBase srb = RunGPSBase.getInstance();
        // A position-less entry is added only when the GPS is not connected.
        if(!srb.getGPS().IsConnected()) srb.getTrainingProfile().AddNoPositionTrainingEntryIfGPSNotConnected();
    }

    public void QuitApplication()
    {
        final RunGPSBase srb = RunGPSBase.getInstance();
        
        // A running training is stopped and closed synchronously, before the shutdown worker
        // starts, unlike the threaded stop in StartStopTraining.
        if(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning())
        {
            TrainingProfile trainingProfile = srb.getTrainingProfile();
            trainingProfile.addProtocolEntry(TrainingEntryType.TrainingStop, false);
            trainingProfile.Close();
        }
        
        Thread th = new Thread() 
        {
            public void run() 
            {
                setName("shutdownWorker");
            	
                // Set before any component is shut down.
                ThisApplication.shutdownRequested = true;
 
                Pinger.getInstance().Shutdown();
                srb.getWaypoints().ShutdownOnlinePlacemarksDownloader();
                MapSourceRegistry.GetInstance().shutdown();
                
                TalkingNavigator.getInstance().shutdown();
                TalkingGPSQualityReporter.getInstance().shutdown();
                TalkingIntervalTrainer.getInstance().shutdown();

                // The GPS is disconnected, then the base data is saved, and only then is the GPS
                // shut down. All of this happens after the pinger, downloaders and talking
                // components have stopped.
                srb.getGPS().Disconnect();
                srb.save();
                srb.getGPS().Shutdown();
                srb.getCompassAndPedometer().disconnect();
                HeartRateProvider.GetInstance().Shutdown();
                NativeSpeechEngine.getInstance().shutdown();
                // Cleared last, so getInstance returns this controller until the shutdown finishes
                // and creates a new one afterwards.
                instance = null;
            }
        };
        
        th.start();
    }

}

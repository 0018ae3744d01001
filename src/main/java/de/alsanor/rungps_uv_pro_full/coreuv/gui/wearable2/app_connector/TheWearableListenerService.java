/*
 * Turns data items and messages from the watch into actions on the phone app. onDataChanged
 * matches each changed item's path and its command string against fixed pairs. The matching pair
 * then starts the handheld activity, sets the running or connected flags in WearInfoPages, changes
 * the training profile's sport, or calls RunGPSController. A training sync pulls a zip asset
 * through this service's own client, writes it under the configuration root, and expands it into
 * the user profile directory. On success it sends a confirmation item back to the watch from a
 * background thread. onMessageReceived deserializes a Throwable from a "/wear/wear_error" message
 * and passes it to CustomExceptionHandler.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import de.alsanor.framework.rungps.coreuv.components.upload_download.EasyZip;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.application.exceptions.CustomExceptionHandler;
import de.alsanor.rungps_uv_pro_full.TrainerUV;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingLogDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.TimeUnit;

public class TheWearableListenerService extends WearableListenerService {

	/**
	 * Built in onCreate without callbacks and connected only on demand by blocking calls. It is
	 * disconnected after each asset read and in onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Overwritten with the counter of every changed data item this service receives.
	 */
	int count;
	/**
	 * Pre-incremented for each outgoing command, so the first confirmation carries 1001. The
	 * changing value makes every sent item differ in content even when command and extra value
	 * repeat.
	 */
	int sendCount = 1000;
	
	public void onCreate() {
		super.onCreate();
        // Only the Wearable API is added, with no connection callbacks, because every connect here
        // is a blocking call made where a connection is needed.
        mGoogleApiClient = new GoogleApiClient.Builder( this )
        .addApi(Wearable.API)
        .build();
	}

	@Override
	public void onDestroy() {
		// The client may already be disconnected after a sync; it is disconnected again here
		// before the service is torn down.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	    @Override
	    public void onDataChanged(DataEventBuffer dataEvents) {
	        // Events are handled one by one; deleted items are ignored.
	        for (DataEvent event : dataEvents) {
	            if (event.getType() == DataEvent.TYPE_CHANGED) {
	                // DataItem changed
	                DataItem item = event.getDataItem();
	                // The path picks the command, but the command string in the map must also
	                // match. A matching path with a different command does nothing.
	                String path = item.getUri().getPath();
	                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
	                
	                // Not used for dispatch; it only records the sender's counter.
	                count = dataMap.getInt("com.example.key.count");
	                String command = dataMap.getString("de.alsanor.key.command");

	                if(path.equals("/rungpsWearWear2PhoneCommandstartApp")){
	                	if("startApp".equals(command)) {
	                		// Start the Handheld App
	                		Intent intent = new Intent( this, TrainerUV.class );
	                		// NEW_TASK is required because the activity is started from a Service
	                		// context rather than from an Activity.
	                		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	                		this.startActivity( intent );
	                		
	                		Log.d(ThisApplication.appName, "Started activity from Android Wear");	                		
	                		WearInfoPages.getInstance().setWearAppIsRunning(true);
	                	    // Forces the next WearAppConnector.update to resend the full
	                	    // configuration to the freshly started watch app.
	                	    WearAppConnector.setConfigurationChanged();
	                	}
	                }
	                else
	                if(path.equals("/rungpsWearWear2PhoneCommandstopApp")){
	                	if("stopApp".equals(command)) {
	                		WearInfoPages.getInstance().setWearAppIsRunning(false);
	                		Log.d(ThisApplication.appName, "Stopped activity on Android Wear");	       	                	
	                	}
	                }
	                else
	                if(path.equals("/rungpsWearWear2PhoneCommandquitPhoneApp")){
	                	if("quitPhoneApp".equals(command)) {
	                		WearInfoPages.getInstance().setWearAppIsRunning(false);
	                		Log.d(ThisApplication.appName, "Stopped activity on Android Wear - quit app on phone");	       	                	
	                		// The running flag is cleared before the phone app is asked to quit.
	                		RunGPSController.getInstance().QuitApplication();
	                	}
	                }
	                else
		                if(path.equals("/rungpsWearWear2PhoneCommandconnectApp")){
		                	if("connectApp".equals(command)) {
		                		WearInfoPages.getInstance().setWearAppIsConnected(true);
		                		Log.d(ThisApplication.appName, "Android Wear app connected");	       	                	
		                		// A newly connected watch app also gets the configuration resent
		                		// on the next update.
		                		WearAppConnector.setConfigurationChanged();
		                	}
		                }
	                else
	                if(path.equals("/rungpsWearWear2PhoneCommanddisconnectApp")){
	                	if("disconnectApp".equals(command)) {
	                		WearInfoPages.getInstance().setWearAppIsConnected(false);
	                		Log.d(ThisApplication.appName, "Android Wear app disconnected");	       	                	
	                	}
	                }
	                else
	                if(path.equals("/rungpsWearWear2PhoneCommandsyncTraining")){
	                	if("syncTraining".equals(command)) {
	                		// The filename is a path on the watch. Only its parent folder name and
	                		// file name are reused on the phone.
	                		Asset asset = dataMap.getAsset("de.alsanor.key.syncTrainingBinaryData");
	                		String trainingFilename = dataMap.getString("de.alsanor.key.syncTrainingBinaryDataFilename");
	                		// Runs on the listener thread and may block for the 10-second connect
	                		// plus an untimed wait for the asset. Its return value is not checked
	                		// here.
	                		receiveTrainingSync(asset, trainingFilename);
	                		Log.d(ThisApplication.appName, "Receiving training from Android Wear");	       	                	
	                	}
	                }
	                else
	                if(path.equals("/rungpsWearWear2PhoneCommandsetSport")){
	                	if("setSport".equals(command)) {
	                	    String sport = dataMap.getString("de.alsanor.key.extraValue");
	                	    // Written straight into the training profile. WearAppConnector.update
	                	    // notices the change through its lastSport comparison and sends a full
	                	    // update.
	                	    RunGPSBase.getInstance().getTrainingProfile().sport = sport;                		
	                		Log.d(ThisApplication.appName, "Setting sport from Android Wear: " + sport);
	                	}
	                }
	                else
		                if(path.equals("/rungpsWearWear2PhoneCommandnewTraining")){
		                	if("newTraining".equals(command)) {

	                	    RunGPSController.getInstance().NewTraining();
	                		Log.d(ThisApplication.appName, "Start new training command from Android Wear");
	                	}
		                }
	            } else if (event.getType() == DataEvent.TYPE_DELETED) {
	                // DataItem deleted
	            }
	        }		
	}

	    /**
	     * Synchronized on the service so the confirmation thread's reconnect and send cannot
	     * interleave with another sync's connect and disconnect.
	     */
	    private synchronized boolean receiveTrainingSync(Asset asset, String trainingFilename ) {
	        // Waits at most 10 seconds; if the connection fails, nothing is written and false is
	        // returned.
	        if( !mGoogleApiClient.blockingConnect( 10000, TimeUnit.MILLISECONDS ).isSuccess() ) {
	            Log.e(ThisApplication.appName, "Cannot connect to watch for retrieving asset" );
	      	  return false;
	        }

               PendingResult<DataApi.GetFdForAssetResult> presult = Wearable.DataApi.getFdForAsset( mGoogleApiClient, asset );
               // await has no timeout, so this blocks until the asset's file descriptor is
               // delivered.
               DataApi.GetFdForAssetResult getFdForAssetResult = presult.await();
               InputStream inputStream = getFdForAssetResult.getInputStream();

                // Storage of data: configuration root + uploads, then under UserProfile Dir -> Directory structure of trainingFilename
                File targetDir = new File(RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + DIR);
                // Creates the uploads folder and any missing parents under the configuration root.
                targetDir.mkdirs();
                // The fixed name means every sync reuses the same temporary zip, e.g.
                // root/uploads/trainingSync.zip.
                String targetPath = targetDir.getPath() + File.separatorChar + UPLOAD_FILENAME;
                targetDir = new File(targetPath);
                // On a failed write the client is disconnected before returning, so no connection
                // is left open.
                if(!FileUtils.writeToFile(inputStream, targetDir)) {
                	Log.e(ThisApplication.appName, "Error retrieving asset");
                	mGoogleApiClient.disconnect();
                	return false;
                }
                // Disconnected as soon as the asset is read; the confirmation thread below
                // reconnects on its own.
                mGoogleApiClient.disconnect();

                File trainingBearbeitetDir = new File(trainingFilename);
                File trainingLogParent = new File(UserProfile.GetDir());             
                // Only the last two path parts of the watch file are kept. For example,
                // ".../tr/run1" becomes UserProfile.GetDir()/tr/run1.
                File trainingWatchParent = new File(trainingLogParent, trainingBearbeitetDir.getParentFile().getName());
                File trainingTarget = new File(trainingWatchParent, trainingBearbeitetDir.getName());

                Log.d(ThisApplication.appName, "Receiving training " + trainingFilename);

                boolean result = true;
                
                // expand the received zip file into the training directory
                EasyZip ez = new EasyZip(targetPath);
                result = ez.Expand(trainingTarget.getPath());
                // Expansion counts as a success only if the target directory then contains
                // data.gpb.
                if (result && !(new File( trainingTarget, "data.gpb" ).exists())) {
                	result = false;
                }

                // The temporary zip is deleted whether or not the expansion succeeded.
                new File( targetPath ).delete();
                // The training log is refreshed in both cases.
                TrainingLogDialog.GetInstance().NeedsUpdate();
                if( result ) {
                    // Relative path "parent/name", e.g. "tr/run1", sent back so the watch can find
                    // the training it synced.
                    final String pathToDelete = trainingWatchParent.getName() + File.separatorChar + trainingTarget.getName();
                    (new Thread() {
                        public void run() {
                            // Taking the service lock makes this thread wait until
                            // receiveTrainingSync has returned before it reconnects.
                            synchronized( TheWearableListenerService.this ) {
                                // the client was disconnected after the asset was read
                                mGoogleApiClient.blockingConnect( 10000, TimeUnit.MILLISECONDS );
                                sendCommandToRunGPS( "syncTrainingConfirmed", pathToDelete  );
                            }
                        };                        
                    }).start();
                    Log.d(ThisApplication.appName, "Sending delete training command " + trainingFilename + " to watch");
                } else {
                    Log.e(ThisApplication.appName, "ERROR: Syncing training " + trainingFilename + " from watch FAILED");
                }

                // Returns true whenever the zip was written. It reports asset retrieval only, not
                // whether expansion worked.
                return true;
		}

	    @Override
	    public void onMessageReceived( final MessageEvent messageEvent ) {
	        if( !mGoogleApiClient.isConnected() ) {
	            // Blocks without a timeout until the client connects.
	            mGoogleApiClient.blockingConnect();
	        }
	        Uri.parse( messageEvent.getPath() );

	        
	        // Only error reports are handled; messages on any other path are ignored.
	        if( messageEvent.getPath().equals( "/wear/wear_error" )) {
	            // The payload is a serialized DataMap whose "exception" entry holds a
	            // Java-serialized Throwable.
	            DataMap dataMap = DataMap.fromByteArray( messageEvent.getData() );
	            byte[] exceptionBytes =  dataMap.getByteArray( "exception" );
	            InputStream targetStream = new ByteArrayInputStream(exceptionBytes);
	            ObjectInputStream objectInputStream;
	            try {
	                objectInputStream = new ObjectInputStream( targetStream );
	                Throwable t = (Throwable)objectInputStream.readObject();
	                
	                // The handler is given the configuration root and an error log URL built from
	                // ThisApplication.errorLogUrl.
	                CustomExceptionHandler eh = new CustomExceptionHandler( 
	                		RunGPSBase.getInstance().getConfigurationRootPath(),
	                		ThisApplication.errorLogUrl + "services/logError.jsp", 
	                                                                                                 this );
	                
	                // The watch's board, fingerprint, model, manufacturer and product are
	                // prepended as one labelled line each.
	                eh.uncaughtException(t, "ANDROID WEAR EXCEPTION\n" +
	                                        "Board: " +         dataMap.getString("board") + "\n" +
	                                        "Fingerprint: " +   dataMap.getString("fingerprint") + "\n" +
	                                        "Model: " +         dataMap.getString("model") + "\n" +
	                                        "Manufacturer: " +  dataMap.getString("manufacturer") + "\n" +
	                                        "Product: " +       dataMap.getString("product") + "\n"

	                		);
	                
	            } catch (IOException e) {
	                // Deserialization failures are only printed; no report is filed.
	                e.printStackTrace();
	            } catch (ClassNotFoundException e) {
	                e.printStackTrace();
	            }

	            return;
	        }
	    }

        private void sendCommandToRunGPS(String command, String extraValue) {
            // Every phone-to-watch command uses this one path. The counter and command string tell
            // the items apart.
            PutDataMapRequest dataMap = PutDataMapRequest.create( "/rungpsWearPhone2WearCommand" );
            DataMap dm = dataMap.getDataMap();
            dm.putInt( "com.example.key.count", ++sendCount );
            dm.putString("de.alsanor.key.command", command);
            // The extra value is left out of the map when null, though the log lines still print
            // it as "null".
            if(extraValue != null) dm.putString("de.alsanor.key.extraValue", extraValue);
            PutDataRequest request = dataMap.asPutDataRequest();
            // Marks the item urgent so it is delivered right away rather than batched.
            request.setUrgent();
            final String thisCommand = command;
            PendingResult<DataApi.DataItemResult> dataItemResult = Wearable.DataApi.putDataItem( mGoogleApiClient, request );
            if(dataItemResult != null) {
                // The callback only logs; failures are not retried.
                dataItemResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if( dataItemResult.getStatus().isSuccess() ) {
                            Log.d(ThisApplication.appName, "Success in sending command " + thisCommand + " " + extraValue + " to watch");
                        } else {
                            Log.d(ThisApplication.appName, "ERROR in sending command " + thisCommand + " " + extraValue + " to watch");
                        }
                    }
                });
            }
        }
	    		/**
	    		 * Folder under the configuration root and fixed zip name used by
	    		 * receiveTrainingSync.
	    		 */
	    		final String DIR = "uploads";
	    		final String UPLOAD_FILENAME = "trainingSync.zip";

}

/*
 * Pushes the phone's live training state and settings to the watch and applies heart rate and
 * training commands coming back. Callers construct it, call onStart to connect, call update
 * repeatedly, and call onStop to disconnect. onConnected registers this object as a Data API
 * listener and flags a configuration resend. update first sends the configuration if the static
 * flag is set, then, if the watch app is connected, publishes a "/rungpsData" item with distance,
 * time, sport, navigation values and WearInfoPages content. onDataChanged forwards heart rate
 * items to the heart rate provider and maps start, stop and split commands onto RunGPSController.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class WearAppConnector 
       implements GoogleApiClient.ConnectionCallbacks, 
       DataApi.DataListener, GoogleApiClient.OnConnectionFailedListener {
	
	private GoogleApiClient mGoogleApiClient;
    /**
     * Stamped into every outgoing item and overwritten by incoming ones. The next item sent
     * therefore carries the last received value plus one.
     */
    private int count = 0;
    /**
     * Set in onConnected and cleared by onStop, suspension or failure. Neither update nor
     * updateConfiguration sends anything while it is false.
     */
    private boolean isConnected = false;
    /**
     * Static, so setConfigurationChanged works without an instance. It starts true and is cleared
     * only after a configuration item has actually been put.
     */
    private static boolean configurationHasChanged = true;
    /**
     * Sport seen by the previous update; null at first, so the first call never counts as
     * unchanged.
     */
    String lastSport;
    
    public static void setConfigurationChanged()
    {
    	configurationHasChanged = true;
    }
	 
  public WearAppConnector(Context context) {    
      // This instance receives both the connection callbacks and the failure callback.
      mGoogleApiClient = new GoogleApiClient.Builder(context)
              .addApi(Wearable.API)
              .addConnectionCallbacks(this)
              .addOnConnectionFailedListener(this)
              .build();
  }
  
  public void update() {
	  
	Configuration configuration = RunGPSBase.getInstance().getConfiguration();
    // With the wear app disabled in the configuration, nothing is sent at all.
    if(!configuration.getUseAndroidWearApp()) return;  
    
    // Runs before the watch-app-connected check, so settings can go out before the watch app
    // reports itself connected. updateConfiguration still requires the client connection.
    if(configurationHasChanged) updateConfiguration();
      
    if(!WearInfoPages.getInstance().isWearAppIsConnected()) return;

	TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
	String sport = tp.sport;
	// True when the sport is the same as on the previous call.
	boolean onlyActivePageUpdate = sport.equals(lastSport);
	lastSport = sport;

	// Skipped only when all four hold: notification updates are off, the watch app is not running,
	// something was already sent (count > 0), and the sport is unchanged. A sport change therefore
	// still sends one update.
	if(!configuration.getDoAndroidWearNotificationUpdates()) 
		if(!WearInfoPages.getInstance().isWearAppIsRunning()) 
			if(count > 0) 
				if(onlyActivePageUpdate) return;
	  
	if(!isConnected()) return;
	   
	// A fixed path means each send replaces the same data item. The incremented count keeps its
	// content changing.
	PutDataMapRequest dataMap = PutDataMapRequest.create( "/rungpsData" ); 
	DataMap dm = dataMap.getDataMap();  
	
	dm.putString("de.alsanor.key.command", "updateData");
	dm.putInt( "com.example.key.count", ++count );
	dm.putDouble("de.alsanor.key.distance", tp.trainingDistance);
	dm.putLong("de.alsanor.key.time", tp.getLapStopWatch().Ticks());
	// Turns false once shutdown is requested, which lets the watch drop its notification.
	dm.putBoolean("de.alsanor.key.show_notification", !ThisApplication.shutdownRequested);
	
	dm.putBoolean("de.alsanor.key.isRunning", tp.getLapStopWatch().IsRunning());
	
	dm.putString("de.alsanor.key.sport", tp.sport);
	dm.putString("de.alsanor.key.sportTrans", RunGPSBase.getInstance().getSports().Translate(tp.sport));
	
    Navigator navigator = RunGPSBase.getInstance().getNavigator();
	// Navigation values are sent only with a navigator. Without a route, distanceFromRoute stays
	// 0.
	if(navigator != null) {
		Route route = navigator.getRoute();
		
	    TrainingEntry trainingEntry = tp.getCurrentTrainingEntry();
	    
	    double distanceFromRoute = 0;
	    double safeHeading = tp.safeHeading;
	    double recommendedHeading = navigator.GetRecommendedHeading();    
	    
	    boolean isOffRoute = false;
	    
	    if(route != null) {
            distanceFromRoute = route.getDistanceFromRoute();
            isOffRoute = route.IsOffRoute();
	    }
	   
	    dm.putDouble("de.alsanor.key.distanceFromRoute", distanceFromRoute);
	    dm.putDouble("de.alsanor.key.heading", safeHeading);
	    dm.putDouble("de.alsanor.key.recommendedHeading", recommendedHeading);
	    
        // Turn data needs both a route and a current training entry.
        if(route != null && trainingEntry != null) {
            int nextTurningPointAngle = route.GetNextTurningPointAngle(trainingEntry.position, trainingEntry.heading);
            double distanceToNextTurningPoint = route.GetDistanceToNextTurningPoint(trainingEntry.position, trainingEntry.heading);
            // When no distance to a turning point is reported (0), the distance to the next track
            // point is sent instead.
            if(distanceToNextTurningPoint == 0) distanceToNextTurningPoint = route.getDistanceToNextTrackPoint();
            double remainingDistance = navigator.GetRemainingDistance();
           
            dm.putDouble("de.alsanor.key.nextTurningPointAngle", nextTurningPointAngle);
        	dm.putDouble("de.alsanor.key.distanceToNextTurningPoint", distanceToNextTurningPoint);
        	dm.putDouble("de.alsanor.key.remainingDistance", remainingDistance);
             
        }
	}   
	
	WearInfoPages wip = WearInfoPages.getInstance();
	// If WearInfoPages cannot initialise, nothing is sent, although count has already been
	// incremented.
	if(wip.initIfPossible()) {
		wip.addToDataMap(dm);

	    PutDataRequest request = dataMap.asPutDataRequest();
	    request.setUrgent();
	    
	    Wearable.DataApi.putDataItem( mGoogleApiClient, request );
	}
    dm.clear();
    return;
  }
    
    private void updateConfiguration() {
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		Configuration configuration = RunGPSBase.getInstance().getConfiguration();
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		
	    // Repeats update's checks because the method is reached only through update.
	    if(!configuration.getUseAndroidWearApp()) return;
	   
	    if(!isConnected()) return;
		   
		PutDataMapRequest dataMap = PutDataMapRequest.create( "/rungpsDataConfiguration" ); 
		DataMap dm = dataMap.getDataMap();  
		
		dm.putString("de.alsanor.key.command", "updateConfiguration");
		dm.putInt( "com.example.key.count", ++count );
		dm.putString("de.alsanor.key.distance_format", FormatUtils.distanceFormat.toString());
		dm.putString("de.alsanor.key.altitude_format", FormatUtils.altitudeFormat.toString());		
		dm.putBoolean("de.alsanor.key.show_notification", !ThisApplication.shutdownRequested);
		// About text is app name, version and build, e.g. "name 1.0 build 5".
		dm.putString("de.alsanor.key.aboutText", ThisApplication.appName 
				+ " " + RunGPSBase.version + " build " + RunGPSBase.build);
		dm.putString("de.alsanor.key.sport", tp.sport);
		dm.putString("de.alsanor.key.sportTrans", RunGPSBase.getInstance().getSports().Translate(tp.sport));
		dm.putBoolean("de.alsanor.key.useHeartRate", configuration.getUseHeartRateFromAndroidWear());
		dm.putBoolean("de.alsanor.key.useHeartRateInBackground", configuration.getUseHeartRateFromAndroidWearInBackground());
		dm.putBoolean("de.alsanor.key.displayTrainingInformationOnNotification", configuration.getDoAndroidWearNotificationUpdates());
		dm.putBoolean("de.alsanor.key.keepScreenOn", configuration.getKeepScreenOnAndroidWear());
		dm.putString("de.alsanor.key.language", configuration.getTextLanguage());
		dm.putString("de.alsanor.key.voice_language", configuration.getVoiceLanguage());
		
		dm.putBoolean("de.alsanor.key.isFemale", userProfile.isFemale);
		dm.putDouble("de.alsanor.key.userWeight", userProfile.weight);
	    dm.putInt("de.alsanor.key.userAge", userProfile.age);
	    dm.putInt("de.alsanor.key.userSize", userProfile.size);
	    
	    dm.putDouble("de.alsanor.swimLaneLengthKey", configuration.getSwimLaneLength());
	    dm.putDouble("de.alsanor.stepLengthRunningKey", configuration.getStepLengthRunning());
	    dm.putDouble("de.alsanor.stepLengthWalkingKey", configuration.getStepLengthWalking());
	    
		WearInfoPages wip = WearInfoPages.getInstance();
		// Sent only if WearInfoPages is ready. The flag stays set otherwise, so the next update
		// retries.
		if(wip.initIfPossible()) {
			wip.addButtonsConfigurationToDataMap(dm);
	            
			PutDataRequest request = dataMap.asPutDataRequest();
			request.setUrgent();
		    
			Wearable.DataApi.putDataItem( mGoogleApiClient, request );
			Log.d(ThisApplication.appName, "Sent configuration update to wearable");
			configurationHasChanged = false;
		}

		dm.clear();
	}

	public void onStart() {
    	
        if( !mGoogleApiClient.isConnected() ) {
            // Connects asynchronously; onConnected or onConnectionFailed reports the outcome.
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
       // The listener is removed while the client is still connected, then the client is
       // disconnected.
       Wearable.DataApi.removeListener( mGoogleApiClient, this );
       mGoogleApiClient.disconnect();
       isConnected = false;
    }
	    
    @Override
    public void onConnected( Bundle connectionHint ) {
        // Every connection, including a reconnect, re-adds the listener and forces the
        // configuration to be resent.
        Wearable.DataApi.addListener( mGoogleApiClient, this );
        setConfigurationChanged();
        isConnected = true;
    }

    @Override
    public void onConnectionSuspended( int cause ) {
        isConnected = false;
    }
    
    @Override
    public void onConnectionFailed( ConnectionResult result ) {
        Log.e(ThisApplication.appName, "Failed to connect to Google Play Services");
        isConnected = false;
    }
    
	  @Override
   public void onDataChanged( final DataEventBuffer dataEvents ) {
	  
	  Configuration configuration = RunGPSBase.getInstance().getConfiguration();
	  // Items from the watch are ignored while the wear app is disabled.
	  if(!configuration.getUseAndroidWearApp()) return;
	  	  
      for (DataEvent event : dataEvents) {
          if (event.getType() == DataEvent.TYPE_CHANGED) {
              // DataItem changed
              DataItem item = event.getDataItem();
     		 
              // Heart rate items are applied and then skip the command handling through continue.
              if (item.getUri().getPath().compareTo("/rungpsWearData") == 0) {
       	      	DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
       	      
       	      	count = dataMap.getInt("com.example.key.count");
       	      	int heartRate = dataMap.getInt("de.alsanor.key.heartRate");
       	         
       	      	RunGPSBase.getInstance().GetHeartRateProvider().SetCurrentHeartRate(heartRate);
                continue;
              }
     		 
              
              String path = item.getUri().getPath();
              DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
              
              // Overwrites the outgoing counter, so the next update continues from the watch's
              // value.
              count = dataMap.getInt("com.example.key.count");
              String command = dataMap.getString("de.alsanor.key.command");
              
              if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandtrainingStart")){
                if("trainingStart".equals(command)) {
                	// Checking the stopwatch makes a repeated start or stop item do nothing when
                	// training is already in that state.
                	if(!RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning()) 
                	RunGPSController.getInstance().StartStopTraining(true);
                }
              }
              else
              if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandtrainingStop")){
            	  if("trainingStop".equals(command)) {
                	if(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning()) 
                	RunGPSController.getInstance().StartStopTraining(true);
            	  }
              }
              else
            	              if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandsplit")){
                              	  if("split".equals(command)) {
                                      	// Split has no state check and runs on every matching
                                      	// item.
                                      	RunGPSController.getInstance().SplitTraining();
                              	  }
                              }

              
          } else if (event.getType() == DataEvent.TYPE_DELETED) {
              // DataItem deleted
          }
      }
    }
	  
	  private boolean isConnected() {
		  return isConnected;
	  }
  }

/*
 * Keeps the latest phone state received over the Wearable data layer and turns it into a watch
 * notification. It creates a WearNotification while the phone app is running. Once the phone
 * reports that it has stopped, it dismisses the notification and drops it.
 */
package de.alsanor.rungps.wear_core.notification;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;

import de.alsanor.common_rungps.wear.RunGPSData;

public class WearNotificationHandler 
{
    WearNotification wearNotification;
    RunGPSData runGPSData = new RunGPSData();
    
    /**
     * Synchronized so that concurrent updates cannot create two notifications, or use one after it
     * has been dropped.
     */
    private synchronized void showNotification(Context context, Class mainActicityClass)
    {
		if(runGPSData.phoneAppIsRunning && wearNotification == null)
		{
			wearNotification = new WearNotification();
		}
		
		if(runGPSData.phoneAppIsRunning)
		{
			wearNotification.createNotification(context, runGPSData, mainActicityClass);
		}
		
		if(!runGPSData.phoneAppIsRunning && wearNotification != null)
		{
			wearNotification.dismissNotification();
			wearNotification = null;
		}
    }
    
    public void updateNotification(Context context, DataMap dataMap, Class mainActicityClass)
    {
        // Distance and time come with data items, the settings with configuration items only.
        boolean isConfiguration = "updateConfiguration".equals(dataMap.getString("de.alsanor.key.command"));
        if(!isConfiguration) runGPSData.distance = dataMap.getDouble("de.alsanor.key.distance");
        if(!isConfiguration) runGPSData.timeTicks = dataMap.getLong("de.alsanor.key.time");
        // Read from every message, whether data or configuration. If a message lacks this key,
        // DataMap returns false and the notification is dismissed.
        runGPSData.phoneAppIsRunning = dataMap.getBoolean("de.alsanor.key.show_notification");
        runGPSData.sportTrans = (String)dataMap.get("de.alsanor.key.sportTrans");
        if(isConfiguration) runGPSData.displayTrainingInformationOnNotification = dataMap.getBoolean("de.alsanor.key.displayTrainingInformationOnNotification");
        if(isConfiguration) runGPSData.keepScreenTurnedOn = dataMap.getBoolean("de.alsanor.key.keepScreenOn");
        
        showNotification(context, mainActicityClass); 
    }
}

/*
 * Builds and posts the single notification that mirrors the phone app's state on the watch.
 * createNotification picks the text and skips identical training updates. It then builds the
 * notification with a watch background and a tap action that opens the given activity. Finally it
 * stores the manager that displayNotification and dismissNotification depend on.
 */
package de.alsanor.rungps.wear_core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.R;

public class WearNotification 
{
	private Notification notification;
	private NotificationManagerCompat notificationManager;
	private NotificationCompat.Builder mBuilder;
	
	final public static String NOTIFICATION_ID_STRING = "de.alsanor.rungpsWearNotification";
	
	/**
	 * Because the id is fixed, every notify call replaces the previous notification instead of
	 * adding a second one.
	 */
	final int mNotificationId = 2;

	private String lastContextText;
	
	public void createNotification(Context context, RunGPSData runGPSData, Class mainActivityclass)
	{
		// create or update notification
		
		String contentText = runGPSData.sportTrans;

		// Training mode shows stopwatch time and distance; for example, a distance of 5230 is
		// passed to the formatter as 5.23. Otherwise the sport name is shown, and the notification
		// is rebuilt on every call without the duplicate check.
		if(runGPSData.displayTrainingInformationOnNotification)
		{
			contentText =	FormatUtils.FormatTimeStopWatch(runGPSData.timeTicks) + " " + 
								FormatUtils.FormatDistance(runGPSData.distance / 1000.0) + " " + FormatUtils.DistanceUnit();
			if(contentText.equals(lastContextText)) return;	// skip if nothing to update
		}
		lastContextText = contentText;
	
		mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.default_skin_icon_s)
		        .setContentTitle("Run.GPS Trainer")
		        .setContentText(contentText);
		//Builds the notification for the wearable
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
		// The background bitmap is decoded again on every call, including every training update
		// that gets past the duplicate check.
		wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_skin_wear_background));
		mBuilder.extend(wearableExtender);
		
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, mainActivityclass); 
		
		// Creates the PendingIntent
		PendingIntent pendingIntent = 
		        PendingIntent.getActivity(
		        context,
		        0,
		        notifyIntent,
		        0
		);
		
		// Set the intent that will fire when the user taps the notification
		mBuilder.setContentIntent(pendingIntent);
		
		// The manager is assigned only here. Until a notification has been created once, both
		// displayNotification and dismissNotification do nothing.
		notificationManager = NotificationManagerCompat.from(context);
		displayNotification();
	} 
	
	private void displayNotification()
	{
		if (mBuilder != null) 
		{
			notification = mBuilder.build();
			if (notificationManager != null)
				notificationManager.notify(mNotificationId, notification);
		}
	}
 
	public void dismissNotification()
	{
		if (notificationManager != null)
			notificationManager.cancel(mNotificationId); // dismiss notification
	}
	
}

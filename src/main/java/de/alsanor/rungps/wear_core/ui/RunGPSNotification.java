/*
 * Builds the app's ongoing notification, with the app icon as small icon and the application name
 * as title, through one shared instance. createNotification makes a new builder and notification
 * manager for the given context on every call and returns the built Notification without posting
 * it. The public constants give fixed keys, action codes and the notification id for other classes
 * to share.
 */
package de.alsanor.rungps.wear_core.ui;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps.wear_core.R;

public class RunGPSNotification {

    private NotificationCompat.BigTextStyle bigTextStyle;
    private NotificationCompat.Action actionStartStop;

    public static final String RUNGPS_ACTION = "RunGPSAction";
    public static final String NOTIFICATION_ID_STRING = "NotificationId";
    public static final int START_ACTION = 8;
    public static final int SPLIT_ACTION = 9;
    public static final int SHOW_ACTION = 10;
    public static final int mNotificationId = 496;
    static int UPDATE_FREQ_SEC = 2;

    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static RunGPSNotification instance = new RunGPSNotification();
    public static RunGPSNotification getInstance() { return instance; }
    private RunGPSNotification()
    {
        bigTextStyle = new NotificationCompat.BigTextStyle();
    }

    public Notification createNotification(Context context)
    {
        // The builder and manager fields are replaced on each call, so they always refer to the
        // latest context passed in.
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.rungps_r)
                .setContentTitle(ThisApplication.appName)
                .setOngoing(true);
        notificationManager = NotificationManagerCompat.from(context);
        return mBuilder.build();
    }
}

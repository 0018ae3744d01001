/*
 * Keeps one app-wide ongoing notification with Start/Stop and Split buttons; pressing them sends
 * broadcasts to RunGPSActionReceiver, and tapping the body opens TrainerUV. createNotification
 * must run first, because it creates the builder, the start/stop action and the manager that
 * update() relies on. After that, update() can be called repeatedly. Each call reads whether the
 * lap stopwatch is running and rewrites the start/stop action's icon and label in place. It posts
 * a rebuilt notification under mNotificationId only when that running state has changed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps_uv_pro_full.R;
import de.alsanor.rungps_uv_pro_full.TrainerUV;

public class RunGPSNotification {
    public static final String RUNGPS_ACTION = "RunGPSAction";
    public static final int START_ACTION = 8;
    public static final String NOTIFICATION_ID_STRING = "NotificationId";
    public static final int mNotificationId = 496;
    public static final int SPLIT_ACTION = START_ACTION + 1;
    public static final int SHOW_ACTION = START_ACTION + 2;

    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManager;
    static int UPDATE_FREQ_SEC = 2;

    private NotificationCompat.Action actionStartStop;
    private boolean lastIsRunning;

    private NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

    private static final RunGPSNotification instance =
            new RunGPSNotification();

    public static RunGPSNotification getInstance() {
        return instance;
    }

    private RunGPSNotification() {
    }

    /**
     * Builds a button whose broadcast carries the notification id and the action code. Using
     * action_id as the request code keeps the Start and Split PendingIntents apart, and
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private NotificationCompat.Action makeAction(Context serviceContext,
                                                 int action_id,
                                                 int iconRessourceId,
                                                 String text) {
        Intent in2 = new Intent(serviceContext, RunGPSActionReceiver.class);
        in2.putExtra(RunGPSNotification.NOTIFICATION_ID_STRING, mNotificationId);
        in2.putExtra(RunGPSNotification.RUNGPS_ACTION, action_id);
        int permissionMask = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pi = PendingIntent.getBroadcast(serviceContext, action_id, in2,
                permissionMask);

        return new NotificationCompat.Action.Builder(
                iconRessourceId, text, pi).build();
    }

    /**
     * Notification channels exist only from Android O on, so this is called only on those
     * versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(Context c) {
        String channelId = "rungps_service";

        NotificationChannel chan = new NotificationChannel(channelId,
                "Run.GPS", NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        NotificationManager service = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    public Notification createNotification(Context c)
    {
        actionStartStop = makeAction(c, START_ACTION, R.drawable.wear_start_s, "Start");
        NotificationCompat.Action actionSplitLabel  = makeAction(c, SPLIT_ACTION, R.drawable.wear_split_s, "Split");

        String channelId ="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(c);
        }

        // Ongoing keeps the notification from being swiped away while it is shown.
        mBuilder =
                new NotificationCompat.Builder(c, channelId)
                        .setSmallIcon(R.drawable.rungps_r)
                        .setContentTitle(ThisApplication.appName)
                        .setOngoing(true);

        mBuilder.addAction(actionStartStop);
        mBuilder.addAction(actionSplitLabel);

        int permissionMask = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent intent2 = new Intent(c, TrainerUV.class);
        // Tapping the notification body opens TrainerUV directly instead of going through the
        // receiver.
        PendingIntent pi = PendingIntent.getActivity(c,
                SHOW_ACTION, intent2, permissionMask);
        mBuilder.setContentIntent(pi);

        notificationManager =
                NotificationManagerCompat.from(c);

        return mBuilder.build();
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the compare-and-store of
     * lastIsRunning or rebuild the shared builder at the same time.
     */
    public synchronized void update() {
        if(doUpdate()) {
            Notification n = mBuilder.build();
            notificationManager.notify(mNotificationId, n);
        }
    }

    /**
     * Returns true only when the running state changes. lastIsRunning starts false, matching the
     * initial Start button, so nothing is reposted while stopped. Example: when a stopped training
     * starts, isRunning is true against false, so the Stop icon is posted; the next call while
     * still running returns false.
     */
    private boolean doUpdate() {
        boolean isRunning = RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning();

        // The action object was added to mBuilder, so changing its fields here changes what the
        // next build() shows.
        actionStartStop.icon = isRunning ? R.drawable.wear_stop_s : R.drawable.wear_start_s;
        actionStartStop.title = isRunning ? "Stop" : "Start";

        boolean res = lastIsRunning != isRunning;
        lastIsRunning = isRunning;
        return res;
    }
}

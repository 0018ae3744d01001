/*
 * Keeps a single notification, mirrored to wearables, that shows the selected training display and
 * offers start/stop, split and display-switch buttons. createNotification builds the builder,
 * actions and wearable extender, and it must run before update, because makeTexts writes into
 * those objects. update is throttled by the configured frequency unless forced; it regenerates the
 * current display's texts and reposts only when something differs from the previous post. The
 * selected display index is saved to the configuration by nextText and prevText, and read back
 * when the singleton is created.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps_uv_pro_full.R;
import de.alsanor.rungps_uv_pro_full.TrainerUV;

public class WearableNotification
{
    /**
     * Created eagerly when the class loads; this also constructs texts, so the configuration is
     * read at that moment.
     */
    private static WearableNotification instance = new WearableNotification();
    static int UPDATE_FREQ_SEC = 2;
    public static WearableNotification getInstance() { return instance; }

    public static final String NOTIFICATION_ID_STRING = "NotificationId";
    public static final String WEAR_ACTION = "WearAction";
    public static final int START_ACTION = 2;
    public static final int SPLIT_ACTION = 3;
    public static final int PREV_DISPLAY_ACTION = 4;
    public static final int NEXT_DISPLAY_ACTION = 5;

    /**
     * Every notify and cancel uses this same id, so each post replaces the one existing
     * notification.
     */
    final int mNotificationId = 1;
	private NotificationManagerCompat notificationManager;
	private NotificationCompat.Builder mBuilder;
    private NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    private NotificationCompat.WearableExtender wearableExtender;
    private NotificationCompat.Action wearActionStartStop;
    private NotificationCompat.Action actionStartStop;
    private NotificationCompat.Action wearActionPrevDisplay;
    private NotificationCompat.Action wearActionNextDisplay;
    private Notification notification;
    /**
     * Starts on the display index saved in the configuration, which the NotificationTexts
     * constructor clamps into range.
     */
    private NotificationTexts texts = new NotificationTexts(RunGPSBase.getInstance().getConfiguration().getAndroidWearDisplayIndex());
    /**
     * A value of zero makes the first non-forced update due immediately.
     */
    long lastUpdateTimestamp = 0;
    /**
     * Values from the previous post; they start as null, so the first comparison always counts as
     * a change.
     */
    private String lastTitle;
    private String lastBigText;
    private String lastSmallText;
    private boolean lastIsRunning;

    private WearableNotification() {
    }

    /**
     * Each action code doubles as its request code, which keeps the pending intents of different
     * actions apart. The phone and wear start buttons share code 2 and the same intent, so they
     * resolve to the same pending intent. FLAG_UPDATE_CURRENT keeps the extras current, and
     * FLAG_IMMUTABLE satisfies newer Android versions that require a mutability flag.
     */
    private NotificationCompat.Action makeAction(Context context, int id, int icon, String label) {
        Intent intent = new Intent(context, WearActionReceiver.class);
        intent.putExtra(NOTIFICATION_ID_STRING, mNotificationId);
        intent.putExtra(WEAR_ACTION, id);
        PendingIntent actionIntent = PendingIntent.getBroadcast(
                context,
                id, // requestCode
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        return new NotificationCompat.Action.Builder(icon, label, actionIntent).build();
    }

    /**
     * Each span covers only the text just appended, found by subtracting its length from the
     * builder's new length.
     */
    private void appendStyled(SpannableStringBuilder sb, String text, Object... spans) {
        sb.append(text);
        for (Object span : spans) {
            sb.setSpan(span, sb.length() - text.length(), sb.length(), 0);
        }
    }


    public void createNotification(Context context) {
        // The phone actions use the small icons; the start/stop action is kept in a field because
        // makeTexts changes its icon and label.
        actionStartStop = makeAction(context, START_ACTION, R.drawable.wear_start_s, "Start");
        NotificationCompat.Action actionSplit = makeAction(context, SPLIT_ACTION, R.drawable.wear_split_s, "Split");
        NotificationCompat.Action actionNext = makeAction(context, NEXT_DISPLAY_ACTION, R.drawable.wear_next_s, "Next");

        wearActionStartStop = makeAction(context, START_ACTION, R.drawable.wear_start, "Start");
        NotificationCompat.Action wearSplit = makeAction(context, SPLIT_ACTION, R.drawable.wear_split, "Split");

        wearActionPrevDisplay = makeAction(context, PREV_DISPLAY_ACTION, R.drawable.wear_prev, "Prev");
        wearActionNextDisplay = makeAction(context, NEXT_DISPLAY_ACTION, R.drawable.wear_next, "Next");

        // Notification channels exist only from Android O on, so older versions pass an empty
        // channel id.
        String notificationChannelId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? createNotificationChannel(context) : "";

        mBuilder = new NotificationCompat.Builder(context, notificationChannelId)
                .setSmallIcon(R.drawable.rungps_r_framed)
                .setContentTitle(ThisApplication.appName + " Info")
                .setContentText(Trans.t(797))
                .setStyle(bigTextStyle.bigText(""));

        mBuilder.addAction(actionStartStop);
        mBuilder.addAction(actionSplit);
        mBuilder.addAction(actionNext);

        // Tapping the notification opens the TrainerUV activity.
        Intent intent = new Intent(context, TrainerUV.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        mBuilder.setContentIntent(pendingIntent);

        // Wearable Extender
        wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setStartScrollBottom(false);
        wearableExtender.setCustomContentHeight(400);

        wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_skin_wear_background));
        wearableExtender.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_FULL_SCREEN);

        wearableExtender.addAction(wearActionStartStop);
        wearableExtender.addAction(wearSplit);
        wearableExtender.addAction(wearActionPrevDisplay);
        wearableExtender.addAction(wearActionNextDisplay);

        // extend copies the wearable actions into the builder at this point, which is why
        // makeTexts calls it again after changing them.
        mBuilder.extend(wearableExtender);

        notificationManager = NotificationManagerCompat.from(context);

        // The notification appears right away only when wear notifications are enabled; when they
        // are not, update also returns early.
        if(RunGPSBase.getInstance().getConfiguration().getUseAndroidWearNotifications())
            displayNotification();
    }


    /**
     * Passing true skips the time check; otherwise the configured number of seconds must have
     * passed since the last post, e.g. 2 means 2000 ms. The timestamp moves only when a post
     * happens, so while the texts stay the same, every later call regenerates them again.
     */
    public synchronized void update(boolean yes) {
        if(!RunGPSBase.getInstance().getConfiguration().getUseAndroidWearNotifications()) return;

        boolean mustUpdate = false;

        long now = System.currentTimeMillis();
        long timeSinceLastUpdate = now - lastUpdateTimestamp;

        if(yes) mustUpdate = true;
        else if(timeSinceLastUpdate >= RunGPSBase.getInstance().getConfiguration().getAndroidWearUpdateFrequency() * 1000L) mustUpdate = true;
        if(!mustUpdate) return;

        boolean changed = makeTexts();
        if(changed) {
            displayNotification();
            lastUpdateTimestamp = now;
        }
    }


    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(final Context context) {
        final String channelId = "rungps_service";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Run.GPS",
                NotificationManager.IMPORTANCE_HIGH);

        channel.setLightColor(Color.BLUE);

        NotificationManager service = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);

        return channelId;
    }

    public String[] getDisplayNames() {
        String[] displays = new String[texts.size()];
        int index = 0;
        // Names take the form position/name, e.g. "1/SUM" through "5/ALT".
        for(NotificationText t : texts)
            displays[index++] = t.getNameWithNumber(texts.size());
        return displays;
    }

    public String getDisplayContent() {
        NotificationText text = texts.getCurrent();
        // When there is no profile or current entry, only the header line is returned.
        if(!text.prepare()) return text.getNameWithNumber(texts.size()) + ":\n";
        text.makeTexts();
        StringBuilder sb = new StringBuilder();
        sb.append(text.getNameWithNumber(texts.size())).append(":\n");
        sb.append(text.getBigText());
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Matches against the names from getDisplayNames; with no match the selection stays as it was,
     * and unlike nextText this method does not save the choice.
     */
    public void selectDisplay(String display) {
        int index = 0;
        for(NotificationText t : texts) {
            if(t.getNameWithNumber(texts.size()).equals(display)) {
                texts.setCurrent(index);
            }
            index++;
        }
    }

    public int getCurrentDisplayIndex() {
        return texts.getIndex();
    }

    private void displayNotification()
    {
        // Nothing is posted before createNotification has set up the builder and the manager.
        if(mBuilder == null) return;
		notification = mBuilder.build();
        if(notificationManager == null) return;
        notificationManager.notify(mNotificationId, notification);
	}


    public void dismissNotification()
    {
        if(notificationManager == null) return;
        notificationManager.cancel(mNotificationId);
    }


    private boolean makeTexts() {
        // The result of prepare doubles as the change flag, so a missing profile or entry returns
        // false and the notification keeps its last content.
        NotificationText text = texts.getCurrent();
        boolean changed;

        changed = text.prepare();

        if(changed) {
            text.makeTexts();

            String bigText = text.getBigText();
            // The first comparison assigns the flag outright and the later ones can only set it,
            // so any single differing value triggers a repost.
            changed = !bigText.equals(lastBigText);
            lastBigText = bigText;

            String smallText = text.getSmallText();
            if(!smallText.equals(lastSmallText)) changed = true;
            lastSmallText = smallText;

            String title = text.getTitle();
            if(!title.equals(lastTitle)) changed = true;
            lastTitle = title;

            // A start or stop with no other text change still triggers a repost, so the button
            // label follows the training state.
            boolean isRunning = text.isRunning;
            if(isRunning != lastIsRunning) changed = true;
            lastIsRunning = isRunning;

            // The expanded view gets the big text and a bold title; the collapsed view gets the
            // plain title and the small text.
            bigTextStyle.bigText(bigText);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            appendStyled(ssb, title, new StyleSpan(Typeface.BOLD));
            bigTextStyle.setBigContentTitle(ssb);

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(smallText);

            // These Action objects are the same ones registered with the builder and the extender,
            // so changing their icon and title here changes the next build.
            wearActionStartStop.icon = isRunning ? R.drawable.wear_stop : R.drawable.wear_start;
            wearActionStartStop.title = isRunning ? "Stop" : "Start";

            actionStartStop.icon = isRunning ? R.drawable.wear_stop_s : R.drawable.wear_start_s;
            actionStartStop.title = isRunning ? "Stop" : "Start";


            // For example, with the first display current, the next button reads "1/SUM >> 2/HR"
            // and the previous button reads "5/ALT << 1/SUM".
            wearActionNextDisplay.title = texts.getCurrent().getNameWithNumber(texts.size()) + " >> " +
                    texts.getNext().getNameWithNumber(texts.size());

            wearActionPrevDisplay.title = texts.getPrev().getNameWithNumber(texts.size()) + " << " +
                    texts.getCurrent().getNameWithNumber(texts.size());

            // Re-applies the extender so the wearable copy of the actions picks up the new titles
            // and icons.
            mBuilder.extend(wearableExtender);
        }

        return changed;
    }

    public void nextText() {
        texts.next();
        // Saved immediately so that the constructor of texts restores this display on the next
        // start.
        RunGPSBase.getInstance().getConfiguration().setAndroidWearDisplayIndex(texts.getIndex());
        RunGPSBase.getInstance().getConfiguration().Save();
    }

    public void prevText() {
        texts.prev();
        RunGPSBase.getInstance().getConfiguration().setAndroidWearDisplayIndex(texts.getIndex());
        RunGPSBase.getInstance().getConfiguration().Save();
    }
}

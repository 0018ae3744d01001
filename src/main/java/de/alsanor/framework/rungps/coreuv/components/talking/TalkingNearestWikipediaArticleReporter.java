/*
 * Speaks the nearest Wikipedia article found online, at most once every 30000 ticks. When the
 * worker's article results are older than 10000 ticks and the position has moved more than 25 from
 * the last query, a background thread downloads nearby articles for the current position and
 * language. The lookup right after reads the worker's static results, which may still come from an
 * earlier download because the thread runs on its own. An article whose URL matches the last one
 * or sits in a four-URL history is skipped; otherwise its title, distance, optional clock hour and
 * description are spoken.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.OnlinePlacemarksDownloadWorker;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.util.Vector;

public class TalkingNearestWikipediaArticleReporter {

    private static final int HISTORY_SIZE = 4;

    static TalkingNearestWikipediaArticleReporter instance = null;

    public static synchronized TalkingNearestWikipediaArticleReporter getInstance() {
        if (instance == null) instance = new TalkingNearestWikipediaArticleReporter();
        return instance;
    }

    private long lastWikipediaSpeechTimestamp = 0;
    private String lastURL;

    /**
     * Recently spoken URLs; adding a fifth drops the oldest, so four remain.
     */
    private Vector<String> history = new Vector<String>();
    private final long MAX_SEARCH_AGE = 10000; // ms
    private final long MIN_PAUSE_BETWEEN_WIKIPEDIA_SPEECHES = 30000; // ms
    /**
     * Starts as a default Position, so the first download depends on the current position lying
     * more than 25 from it.
     */
    private Position lastQueryPosition = new Position();
    private OnlinePlacemarksDownloadWorker downloader =
            new OnlinePlacemarksDownloadWorker(new UVStdProgressBar());

    public synchronized void findAndAnnounceWikipediaArticle() {
        TalkingInformationEngine tie = TalkingInformationEngine.getInstance();
        if ((!tie.enabled) ||
                (!tie.speakWikipediaArticles))
            return;

        long now = Ticker.getTicks();
        if ((now - lastWikipediaSpeechTimestamp) < MIN_PAUSE_BETWEEN_WIKIPEDIA_SPEECHES)
            return;

        Position pos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
        // Fresh results suppress new downloads, and the distance check keeps nearby position
        // updates from starting one thread after another.
        if (now - OnlinePlacemarksDownloadWorker.getAgeOfFoundWikipediaArticlesTicks() > MAX_SEARCH_AGE) {
            if (pos.distanceTo(lastQueryPosition) > 25) {
                // no need to check every GPS position here!

                String lang = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("wikipediaLanguage", null);
                if ((lang == null) || (lang.length() < 2))
                    lang = RunGPSBase.getInstance().getConfiguration().getTextLanguage();
                // trigger background download
                final Position queryPos = pos;
                final String queryLang = lang;
                new Thread() {
                    public void run() {
                        downloader.GetClosebyWikipediaArticles(queryPos, queryLang);
                    }
                }.start();
                // Updated as soon as the thread starts, so no second download is started within 25
                // of this point while this one is still running.
                lastQueryPosition = pos;
            }
        }

        DownloadableGeoItemInfo dgItem =
                OnlinePlacemarksDownloadWorker.GetNearestWikipediaArticle(pos);
        if (dgItem == null) return;
        // An hour of 0 leaves the direction out of the message.
        int dgHour = dgItem.getDirectionHour();
        if (dgItem.url == null) return;
        if (dgItem.url.equals(lastURL)) return;
        if (history.contains(dgItem.url)) return;
        
        history.add(dgItem.url);
        if (history.size() > HISTORY_SIZE) history.remove(0);

        lastURL = dgItem.url;
        // The distance is divided by 1000 before formatting, so 1500 is passed as 1.5.
        String msg2 = VoiceTrans.t(550) + ": \"" + dgItem.title + "\", " +
                FormatUtils.FormatDistance(dgItem.distanceFromPos / 1000.0) +
                " " + FormatUtils.DistanceUnit() + " " +
                VoiceTrans.t(512);
        if (dgHour != 0)
            msg2 += ", " + VoiceTrans.t(783) + " " + dgHour;
        // Doubled apostrophes become double quotes, and the description follows a " . " separator.
        String msg = (msg2 + " . " + dgItem.description).replace("''", "\"");
        tie.Say(msg, false, true, false);
        // Updated only after speaking, so calls that return early do not postpone the next
        // announcement.
        lastWikipediaSpeechTimestamp = now;
    }
}

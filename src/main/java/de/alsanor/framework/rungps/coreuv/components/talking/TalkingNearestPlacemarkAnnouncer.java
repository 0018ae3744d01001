/*
 * Speaks the nearest stored waypoint within 150 of the current GPS position, at most once every
 * 3000 ticks. A waypoint is skipped if its position equals that of the last announced waypoint or
 * appears in a short history of announced positions. The phrase combines the waypoint kind, name,
 * formatted distance and description, and is handed to the TalkingInformationEngine.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import java.util.LinkedList;
import java.util.List;

public class TalkingNearestPlacemarkAnnouncer {

    private static final int HISTORY_SIZE = 4;

    static TalkingNearestPlacemarkAnnouncer instance = null;

    private Waypoint lastFoundWaypoint;

    /**
     * Announced positions in order; the oldest is dropped once more than four are held.
     */
    private List<Position> history = new LinkedList<Position>();

    public static synchronized TalkingNearestPlacemarkAnnouncer getInstance() {
        if (instance == null) instance = new TalkingNearestPlacemarkAnnouncer();
        return instance;
    }

    private long lastWikipediaSpeechTimestamp = 0;
    private final long MIN_PAUSE_BETWEEN_WIKIPEDIA_SPEECHES = 3000; // ms

    /**
     * Synchronized so concurrent calls cannot interleave the history and timestamp updates.
     */
    public synchronized void findAndAnnouncePlacemark() {
        TalkingInformationEngine tie = TalkingInformationEngine.getInstance();
        if ((!tie.enabled) ||
                (!tie.speakPlacemarks))
            return;

        long now = Ticker.getTicks();
        // The timestamp starts at 0 and changes only after speech, so calls that find nothing do
        // not delay the next try.
        if ((now - lastWikipediaSpeechTimestamp) < MIN_PAUSE_BETWEEN_WIKIPEDIA_SPEECHES)
            return;

        Position pos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
        Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();
        Waypoint w = waypoints.GetNearest(pos, 150);
        if (w == null) return;
        if ((lastFoundWaypoint != null) && (w.position.Equals(lastFoundWaypoint.position)))
            return;

        // Blocks a waypoint spoken a few announcements ago when others came in between, which the
        // single last-waypoint check would miss.
        if (history.contains(w.position)) return;
        history.add(w.position);
        if (history.size() > HISTORY_SIZE) history.remove(0);

        lastFoundWaypoint = w;
        String msg2 = Trans.t(153) + " " + waypoints.GetKindName(w.kind) + ": \"" + w.name + "\", " +
                FormatUtils.FormatAltitude(pos.distanceTo(w.position)) +
                        " " + FormatUtils.AltitudeUnit() + " " +
                        VoiceTrans.t(512);
        // Doubled apostrophes become double quotes, and the description follows a " . " separator.
        String msg = (msg2 + " . " + w.description).replace("''", "\"");
        tie.Say(msg, false, true, false);
        lastWikipediaSpeechTimestamp = now;
    }
}

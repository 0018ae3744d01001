/*
 * Polls, in its own thread every four seconds, the user-profile switches and the visible map
 * rectangle, and asks an OnlinePlacemarksDownloadWorker for Wikipedia articles, online placemarks
 * and nearby users around the map center. Each source fetches again only once the center has moved
 * more than 70% of the radius its last fetch covered; users also fetch again once
 * USERS_RELOAD_TIME has passed. When a switch goes from on to off, the waypoints that source added
 * are removed from the application's Waypoints while holding that list's lock. The last* locals
 * carry each cycle's switches into the next cycle so those transitions can be detected.
 */
package de.alsanor.framework.rungps.coreuv.data.waypoints;

import de.alsanor.framework.rungps.coreuv.components.reference_position.MapDimensionProvider;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.util.Vector;

/**
 * Constructing an instance starts its thread at once; Shutdown stops and joins it, and no method
 * starts it again.
 */
public class OnlinePlacemarksDownloader implements Runnable {

    Waypoints waypoints;
    Thread downloaderThread;
    /**
     * Set by Shutdown and checked by the loop both before and after each sleep.
     */
    boolean shutdownRequested = false;
    public static final String WIKIPEDIA_LANGUAGE_KEY = "wikipediaLanguage";
    /**
     * Longest time, in Ticker.getTicks() units, the user list goes without a fetch while the map
     * stays still: 2 * 60 * 1000 = 120000.
     */
    static final long USERS_RELOAD_TIME = 2 * 60 * 1000;

    public OnlinePlacemarksDownloader(Waypoints waypoints) {
        this.waypoints = waypoints;
        downloaderThread = new Thread(this);
        downloaderThread.setName("onlinePlacemarksDownloader");
        downloaderThread.start();
    }

    public void run() {

        // The profile object is fetched once, but its settings are read again on every cycle, so a
        // changed switch takes effect within about one cycle.
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        OnlinePlacemarksDownloadWorker worker = new OnlinePlacemarksDownloadWorker(
                new UVStdProgressBar());
        // Centers and radii of the previous fetches; a new fetch needs the current center to be
        // more than 0.7 times the stored radius away from the stored center.
        Position lastWikiCenter = new Position();
        Position lastPlacemarksCenter = new Position();
        Position lastUserPosition = new Position();
        double lastPlacemarkRadius = 0.0;
        double lastUserRadius = 0.0;
        // Switch values seen on the previous cycle, used to notice a switch being turned off or a
        // user filter changing.
        boolean lastWikiAutomaticDownload = false;
        boolean lastPlacemarksAutomaticDownload = false;
        boolean lastUsersAutomaticDownloadOnlyLiveUsers = false;
        boolean lastUsersAutomaticDownloadOnlyFriends = false;
        boolean lastUsersAutomaticDownload = false;
        long lastUsersDownloadTime = 0;

        while (!shutdownRequested && !ThisApplication.shutdownRequested) {

            try {
                // Poll interval; the interrupt from Shutdown ends the sleep early and the
                // exception is ignored.
                Thread.sleep(4000);

            } catch (InterruptedException ie) { /* empty */
            }

            // Checked again after the sleep so no download starts once this downloader or the
            // application is shutting down.
            if (shutdownRequested || ThisApplication.shutdownRequested) return;
            MapDimensionProvider mdp = ReferencePosition
                    .getMapDimensionProvider();
            // No map yet: the cycle is skipped without recording the switches, so a pending
            // switch-off is handled on a later cycle.
            if (mdp == null) continue;

            boolean currentWikiAutomaticDownload = up
                    .GetExtendedParameterAsBool("wikipediaAutomaticDownload",
                            false);
            boolean currentPlacemarksAutomaticDownload = up
                    .GetExtendedParameterAsBool(
                            "onlinePlacemarksAutomaticDownload", false);
            boolean currentUsersAutomaticDownload = up
                    .GetExtendedParameterAsBool("onlineAthletesDownload", false);
            boolean currentUsersAutomaticDownloadLive = up
                    .GetExtendedParameterAsBool(
                            "onlineAthletesDownloadOnlyLiveUsers", false);
            boolean currentUsersAutomaticDownloadFriends = up
                    .GetExtendedParameterAsBool(
                            "onlineAthletesDownloadOnlyFriends", false);

            if (currentWikiAutomaticDownload) {
                Position topLeft = mdp.GetMapPanelUpperLeftCorner();
                Position bottomRight = mdp.GetMapPanelLowerRightCorner();
                // A missing corner, or an upper-left corner at exactly 0,0, is taken as a map not
                // yet placed, and nothing is fetched.
                if (topLeft != null && bottomRight != null
                        && (topLeft.latitude != 0 || topLeft.longitude != 0)) {

                    Position center = new Position();
                    // The center is the plain mean of the corners: upper-left (52.6, 13.2) and
                    // lower-right (52.4, 13.6) give (52.5, 13.4).
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2;
                    center.longitude = (topLeft.longitude + bottomRight.longitude) / 2;

                    double d = GPSMath.CalculateDistance(center.latitude,
                            center.longitude, lastWikiCenter.latitude,
                            lastWikiCenter.longitude);
                    // Uses the worker's article radius rather than a stored one; with a radius of
                    // 10000 the center must move more than 7000 before articles are fetched again.
                    if (d > worker.GetWikipediaArticlesRadiusFromMapCenter() * 0.7) {
                        String language = RunGPSBase.getInstance().getUserProfile()
                                .GetExtendedParameter(WIKIPEDIA_LANGUAGE_KEY, null);
                        // A stored value shorter than two characters counts as unset, just like
                        // null.
                        if (language == null || language.length() < 2) {
                            // no language setting assigned yet -> get it from
                            // general settings
                            language = RunGPSBase.getInstance().getConfiguration()
                                    .getTextLanguage();
                        }
                        worker.GetClosebyWikipediaArticles(center, language);
                        // The center is recorded only after a fetch, so small moves add up until
                        // one crosses the threshold.
                        lastWikiCenter = center;
                    }
                }
            } else {
                // Switch turned off since the last cycle: drop the online WIK waypoints. Matches
                // are collected first and removed in a second pass, because removing while
                // iterating the Vector would break its iterator.
                if (lastWikiAutomaticDownload) {
                    Waypoints wp = RunGPSBase.getInstance().getWaypoints();
                    synchronized (wp) {
                        Vector<Waypoint> toRemove = new Vector<Waypoint>();
                        for (Waypoint w : wp) {
                            if (w.type != WaypointType.online) continue;
                            if (!w.kind.equals("WIK")) continue;
                            toRemove.add(w);
                        }
                        for (Waypoint w : toRemove) wp.Remove(w);
                    }
                    // Forgets the last center, so a later re-enable measures from a fresh
                    // Position.
                    lastWikiCenter = new Position();
                }
            }

            if (currentPlacemarksAutomaticDownload) {
                Position topLeft = mdp.GetMapPanelUpperLeftCorner();
                Position bottomRight = mdp.GetMapPanelLowerRightCorner();
                if (topLeft != null && bottomRight != null
                        && (topLeft.latitude != 0 || topLeft.longitude != 0)) {

                    Position center = new Position();
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2;
                    center.longitude = (topLeft.longitude + bottomRight.longitude) / 2;
                    double d = GPSMath.CalculateDistance(center.latitude,
                            center.longitude, lastPlacemarksCenter.latitude,
                            lastPlacemarksCenter.longitude);
                    // lastPlacemarkRadius starts at 0.0, so the first eligible cycle fetches
                    // whenever the distance is above zero.
                    if (d > lastPlacemarkRadius * 0.7) {
                        // The query box is the view widened by its own height and width on every
                        // side, each span clamped to at least 0.2 degrees: a view of latitude
                        // 52.4..52.6 and longitude 13.2..13.6 gives spans 0.2 and 0.4 and a box of
                        // 52.2..52.8 by 12.8..14.0, passed as south, north, west, east.
                        double latSpan = topLeft.latitude - bottomRight.latitude;
                        double lonSpan =  bottomRight.longitude - topLeft.longitude;
                        final double L = 0.2;
                        if (latSpan < L) latSpan = L;
                        if (lonSpan < L) lonSpan = L;
                        lastPlacemarkRadius = worker.GetClosebyOnlinePlacemarks(
                                center,
                                bottomRight.latitude - latSpan,
                                topLeft.latitude + latSpan,
                                topLeft.longitude - lonSpan,
                                bottomRight.longitude + lonSpan);
                        // Written as !(x > 0) so that zero, negative and NaN results all fall back
                        // to half the diagonal between the view's corners.
                        if (!(lastPlacemarkRadius > 0))
                            lastPlacemarkRadius = GPSMath.CalculateDistance(
                                    bottomRight.latitude, bottomRight.longitude,
                                    topLeft.latitude, topLeft.longitude) / 2;
                        lastPlacemarksCenter = center;
                    }
                }
            } else {
                if (lastPlacemarksAutomaticDownload) {
                    Waypoints wp = RunGPSBase.getInstance().getWaypoints();
                    synchronized (wp) {
                        Vector<Waypoint> toRemove = new Vector<Waypoint>();
                        for (Waypoint w : wp) {
                            if (w.type != WaypointType.online) continue;
                            // Placemark waypoints are recognized by their kind being a key of the
                            // worker's OnlinePlacemarkTypeBackTranslations map.
                            if (!worker.OnlinePlacemarkTypeBackTranslations
                                    .containsKey(w.kind)) continue;
                            toRemove.add(w);
                        }
                        for (Waypoint w : toRemove) wp.Remove(w);
                    }
                    lastPlacemarksCenter = new Position();
                    // The radius goes back to 0.0 so the first cycle after re-enabling fetches on
                    // any nonzero distance.
                    lastPlacemarkRadius = 0.0;
                }
            }

            // Users are fetched only while the live-only and friends-only filters equal last
            // cycle's values. A changed filter takes the else branch, which clears the user
            // waypoints and records the new filters, so the next cycle fetches with them.
            if (currentUsersAutomaticDownload
                    && lastUsersAutomaticDownloadOnlyLiveUsers == currentUsersAutomaticDownloadLive
                    && lastUsersAutomaticDownloadOnlyFriends == currentUsersAutomaticDownloadFriends) {
                Position topLeft = mdp.GetMapPanelUpperLeftCorner();
                Position bottomRight = mdp.GetMapPanelLowerRightCorner();
                if (topLeft != null && bottomRight != null
                        && (topLeft.latitude != 0 || topLeft.longitude != 0)) {

                    Position center = new Position();
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2;
                    center.longitude = (topLeft.longitude + bottomRight.longitude) / 2;
                    double d = GPSMath.CalculateDistance(center.latitude,
                            center.longitude, lastUserPosition.latitude,
                            lastUserPosition.longitude);
                    // Not moved far enough and the reload interval not yet over: skip the fetch.
                    // The continue bypasses the bookkeeping at the end of the loop, so the
                    // switches are recorded here.
                    if (!(d > lastUserRadius * 0.7)) {
                        if (Ticker.getTicks() - lastUsersDownloadTime <= USERS_RELOAD_TIME) {
                            lastUsersAutomaticDownloadOnlyFriends = currentUsersAutomaticDownloadFriends;
                            lastUsersAutomaticDownloadOnlyLiveUsers = currentUsersAutomaticDownloadLive;
                            lastUsersAutomaticDownload = currentUsersAutomaticDownload;
                            lastPlacemarksAutomaticDownload = currentPlacemarksAutomaticDownload;
                            lastWikiAutomaticDownload = currentWikiAutomaticDownload;
                            continue;
                        }
                    }

                    // The timestamp is taken before the request, so the reload interval counts
                    // from the start of the fetch.
                    lastUsersDownloadTime = Ticker.getTicks();

                    {
                        double latSpan = topLeft.latitude - bottomRight.latitude;
                        double lonSpan = bottomRight.longitude - topLeft.longitude;
                        final double L = 0.2;
                        if (latSpan < L) latSpan = L;
                        if (lonSpan < L) lonSpan = L;

                        // Same widened box as for placemarks; the live-only switch selects the
                        // argument 60 instead of 5000000.
                        lastUserRadius = worker.GetClosebyOnlineUsers(
                                center,
                                bottomRight.latitude - latSpan,
                                topLeft.latitude + latSpan,
                                topLeft.longitude - lonSpan,
                                bottomRight.longitude + lonSpan,
                                currentUsersAutomaticDownloadLive ? 60 : 5000000, currentUsersAutomaticDownloadFriends);
                        lastUsersAutomaticDownloadOnlyFriends = currentUsersAutomaticDownloadFriends;
                        // Same fallback to half the view diagonal as for placemarks.
                        if (!(lastUserRadius > 0))
                            lastUserRadius = GPSMath.CalculateDistance(
                                    bottomRight.latitude, bottomRight.longitude,
                                    topLeft.latitude, topLeft.longitude) / 2;

                        lastUserPosition = center;
                    }
                } else {
                    // Map not placed: only the friends filter is recorded here; the other switches
                    // are recorded at the end of the loop.
                    lastUsersAutomaticDownloadOnlyFriends = currentUsersAutomaticDownloadFriends;
                }
            } else {
                // Reached when users are switched off or a filter changed; recording the friends
                // filter lets the next cycle's equality test pass.
                lastUsersAutomaticDownloadOnlyFriends = currentUsersAutomaticDownloadFriends;
                if (lastUsersAutomaticDownload) {
                    Waypoints wp = RunGPSBase.getInstance().getWaypoints();
                    synchronized (wp) {
                        Vector<Waypoint> toRemove = new Vector<Waypoint>();
                        for (Waypoint w : wp) {
                            // User markers are temp waypoints of kind USR, unlike the online
                            // Wikipedia and placemark entries.
                            if (w.type != WaypointType.temp) continue;
                            if (!"USR".equals(w.kind))
                                continue;
                            toRemove.add(w);
                        }
                        for (Waypoint w : toRemove) wp.Remove(w);
                    }
                    lastUserPosition = new Position();
                    lastUserRadius = 0.0;
                    // Position, radius and timer are reset together, so the next enabled cycle's
                    // distance and time checks start from these initial values.
                    lastUsersDownloadTime = 0;
                }
            }

            // Records this cycle's switches for the next cycle's switch-off and filter-change
            // tests.
            lastUsersAutomaticDownloadOnlyLiveUsers = currentUsersAutomaticDownloadLive;
            lastUsersAutomaticDownload = currentUsersAutomaticDownload;
            lastWikiAutomaticDownload = currentWikiAutomaticDownload;
            lastPlacemarksAutomaticDownload = currentPlacemarksAutomaticDownload;
        }

    }

    /**
     * Sets the flag, interrupts the sleep and waits in join until run returns, which can include
     * waiting for a download already in progress; exceptions from interrupt or join are ignored.
     */
    public void Shutdown() {
        shutdownRequested = true;
        if (downloaderThread != null) {
            try {
                downloaderThread.interrupt();
                downloaderThread.join();
            } catch (Exception e) {
            }
        }
        // The flag is cleared only after join, when the thread has already ended, so the loop does
        // not resume.
        shutdownRequested = false;
    }

}

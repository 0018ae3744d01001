/*
 * Fetches the user's cart listing from the server and downloads each listed item into local
 * storage: routes, trainings, training plans, waypoints, map atlases and skins. DownloadCartItems
 * drives the flow, reading one item per line and dispatching on the leading type number to the
 * matching Download method, which all share one Poster and progress bar. Afterwards it clears the
 * server cart, may set a single new route as navigation route, and shows a count.
 * RequestStopAction sets a flag checked before each line and forwards the stop to the Poster.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.skins.UVSkins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CartItemsDownloader {
    final String CART_ITEMS_URL =
            ThisApplication.gpsSportBaseUrl + "services/getCartItemsV4.jsp";
    final String CLEAR_CART_ITEMS_URL =
            ThisApplication.gpsSportBaseUrl + "services/clearCartItems.jsp";
    final String DOWNLOAD_ROUTE_URL =
            ThisApplication.gpsSportBaseUrl + "routePlanner/dlServices/kml.jsp";
    final String DOWNLOAD_TRAINING_URL =
            ThisApplication.gpsSportBaseUrl + "routePlanner/dlServices/trainingGPX.jsp";
    final String DOWNLOAD_TRAININGPLAN_URL =
            ThisApplication.gpsSportBaseUrl + "services/trainingplan/trainingplanTML.jsp";
    final String DOWNLOAD_RATLAS_URL =
            ThisApplication.gpsSportBaseUrl + "tools/ratlasManager/ratlas/";
    final String DOWNLOAD_SKIN_URL =
            ThisApplication.gpsSportBaseUrl + "tools/skins/$skin/$skin.zip";
    final String KML_SUFFIX = ".kml";
    final String TML_SUFFIX = ".tml";

    Poster poster;
    /**
     * Base64 credentials captured once in the constructor; later profile changes do not reach an
     * existing instance.
     */
    String userNameBase64;
    String passwordBase64;
    UVProgressBar progressBar;
    UVMultilineLabel filenameLabel;
    /**
     * Checked before each cart line and again before the route setup and the final message box.
     */
    boolean stopActionRequested = false;
    /**
     * Relative name, with .kml suffix, of the last route saved in the routes directory; used to
     * open the route when exactly one route was downloaded.
     */
    String downloadedRouteFilename;
    /**
     * Result or error text for the caller, set by DownloadCartItems and DownloadTrainingplan.
     */
    String message;

    public CartItemsDownloader(UVProgressBar progressBar, UVMultilineLabel filenameLabel) {
        this.progressBar = progressBar;
        this.filenameLabel = filenameLabel;
        poster = new Poster(progressBar);
        // get actual credentials
        UserProfile profile = RunGPSBase.getInstance().getUserProfile();
        userNameBase64 = profile.getUserNameBase64();
        passwordBase64 = profile.getPasswordBase64();
    }

    public void SetProgressBar(UVProgressBar pb) {
        poster.SetProgressBar(pb);
    }

    public void RequestStopAction() {
        stopActionRequested = true;
        poster.RequestStopAction();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Progress runs 5 % before fetching, 20 to 90 % across the lines and 100 % after clearing the
     * cart.
     */
    public void DownloadCartItems() {
        String routesDir = RunGPSBase.getInstance().getConfigurationRootPath() +
                File.separatorChar + Routes.DIR;
        new File(routesDir).mkdirs();
        String trainingPlansDir = TrainingPlan.GetDir();
        new File(trainingPlansDir).mkdirs();
        String rAtlasDir = MapImage.GetDir();

        progressBar.SetProgress(5);
        String cartItemsResponse = GetCartItems();
        // GetCartItems marks failure with an ERROR: prefix, whose six characters are cut off
        // before display.
        if (cartItemsResponse.startsWith("ERROR:")) {
            message = Trans.t(209) + ": " + cartItemsResponse.substring(6);
            UVGui.GetInstance().ShowMessageBox("", Trans.t(202), getMessage());
            return;
        }

        String lines[] = FormatUtils.split(cartItemsResponse, '\n');

        int lineNr = 0, downloadCount = 0, routeCount = 0, waypointCount = 0;
        for (String line : lines) {
            if (stopActionRequested) break;
            int nextProgress = lineNr * 70 / lines.length + 20; // 20 - 90 %
            progressBar.SetProgress(nextProgress);
            ++lineNr;

            // Any parse or download exception skips only that line, after its stack trace is
            // printed.
            try {
                line = line.trim();

                if (line.startsWith("<")) // error line
                    continue;

                if (line.length() < 5) // must be at least 1 + blank + char + blank + char + NL
                    continue;

                // The first space-separated token is the item type number.
                int i = line.indexOf(' ');
                if (i <= 0)
                    continue;

                // id
                String n = line.substring(0, i);
                int id = Integer.parseInt(n);
                int type = id;

                // it's a route
                if (type == 1) {
                    i++;
                    line = line.substring(i);
                    i = line.indexOf(' ');
                    if (i <= 0)
                        continue;

                    n = line.substring(0, i);
                    id = Integer.parseInt(n);
                    String name = line.substring(i + 1).trim();

                    filenameLabel.SetText(name);
                    if (DownloadRoute(id, name, routesDir)) {
                        ++downloadCount;
                        ++routeCount;
                    }
                }

                // it's a training
                if (type == 2) {
                    i++;
                    line = line.substring(i);
                    i = line.indexOf(' ');
                    if (i <= 0)
                        continue;

                    n = line.substring(0, i);
                    id = Integer.parseInt(n);
                    String name = line.substring(i + 1).trim();

                    filenameLabel.SetText(name);
                    if (DownloadTraining(id, name, routesDir))
                        ++downloadCount;
                }

                // it's a trainingplan
                if (type == 3) {
                    i++;
                    line = line.substring(i);
                    i = line.indexOf(' ');
                    if (i <= 0)
                        continue;

                    n = line.substring(0, i);
                    id = Integer.parseInt(n);
                    String name = line.substring(i + 1).trim();

                    filenameLabel.SetText(name);
                    if (DownloadTrainingplan(id, name, trainingPlansDir))
                        ++downloadCount;
                }

                // it's a waypoint
                if (type == 4) {
                    line = line.substring(i + 1);
                    String[] tokens = FormatUtils.split(line, '|');
                    if (tokens.length < 7)
                        continue;
                    // Parsed only so that a non-numeric id throws and the line is skipped.
                    Integer.parseInt(tokens[0]);
                    String kind = tokens[1];
                    // Rounds to six decimals: 52.12345678 becomes 52123456.78, rounds to 52123457,
                    // giving 52.123457.
                    double lat = FormatUtils.String2DoubleEN(tokens[2]) * 1E6;
                    lat = Math.round(lat) / 1E6;
                    double lon = FormatUtils.String2DoubleEN(tokens[3]) * 1E6;
                    lon = Math.round(lon) / 1E6;
                    String name = tokens[4];
                    String url = tokens[5];
                    String desc = tokens[6];

                    Waypoint wp = new Waypoint();
                    wp.name = name;
                    wp.kind = kind;
                    if (wp.name == null) wp.name = "";
                    if (wp.kind == null || wp.kind.length() == 0) wp.kind = "GEN";

                    wp.position.latitude = lat;
                    wp.position.longitude = lon;
                    wp.description = desc;
                    wp.url = url;
                    wp.type = WaypointType.global;

                    filenameLabel.SetText(name); // just to have some output
                    Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();
                    // Holding the list lock, one existing waypoint at the same rounded position is
                    // replaced by the new one, so downloading a waypoint again does not duplicate
                    // it.
                    synchronized (waypoints) {
                        for (Waypoint c : waypoints) {
                            double clat = c.position.latitude * 1E6;
                            clat = Math.round(clat) / 1E6;
                            if (clat == lat) {
                                double clon = c.position.longitude * 1E6;
                                clon = Math.round(clon) / 1E6;
                                if (clon == lon) {
                                    waypoints.Remove(c);
                                    // Leaving the loop right after Remove means iteration never
                                    // continues over the changed list.
                                    break;
                                }
                            }
                        }
                        waypoints.add(wp);
                        ++downloadCount;
                        ++waypointCount;
                    }
                }

                // it's a ratlas
                if (type == 5) {
                    String mapFileName = line.substring(i + 1);
                    filenameLabel.SetText(mapFileName);
                    if (DownloadRunGPSAtlas(mapFileName, rAtlasDir))
                        downloadCount++;
                }

                // it's a skin
                if (type == 6) {
                    String skinName = line.substring(i + 1);
                    filenameLabel.SetText(skinName);
                    if (DownloadSkin(skinName)) {
                        Log.d(ThisApplication.appName, "Skin downloaded!");
                        downloadCount++;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs once the loop ends, whether all lines were processed or a stop was requested.
        ClearCartItems();
        progressBar.SetProgress(100);

        // A downloaded route is opened only when it is the only one, no route is loaded and no
        // stop was requested.
        if (routeCount == 1 &&
                RunGPSBase.getInstance().getNavigator().getRoute() == null &&
                !stopActionRequested) {
            // set the new route as navigation route if no route was laoded
            Route r = new Route(downloadedRouteFilename, true, false);
            if (r.getError() == null) {
                RunGPSBase.getInstance().getNavigator().setRoute(r);
                TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
                if (tp.getName() == null || tp.getName().length() == 0) {
                    if (r.getName() != null) {
                        String name = r.getName();
                        // Strips a four-character extension such as .kml when naming an unnamed
                        // training profile: "Hill.kml" becomes "Hill".
                        if (name.length() > 4 && name.charAt(name.length() - 4) == '.')
                            name = name.substring(0, name.length() - 4);
                        tp.setName(name);
                    }
                }
            }
        }

        // Global waypoints are saved once, after all lines, and only if any were added.
        if (waypointCount > 0)
            RunGPSBase.getInstance().getWaypoints().save(WaypointType.global, null);

        if (downloadCount > 0)
            message = downloadCount + " " + Trans.t(207);
        else
            message = Trans.t(208);

        if (!stopActionRequested)
            UVGui.GetInstance().ShowMessageBox("", Trans.t(202), getMessage());
    }

    /**
     * Sends the Base64 credentials as query parameters; a NOTAUTHENTICATED tag anywhere in the
     * reply becomes an ERROR: string for DownloadCartItems.
     */
    String GetCartItems() {
        String url = CART_ITEMS_URL + "?usr=" + userNameBase64 + "&pwd=" + passwordBase64;
        String res = poster.post(url);
        if (res.indexOf("<NOTAUTHENTICATED/>") >= 0)
            return "ERROR:" + Trans.t(206) + ", " + res;
        return res;
    }

    /**
     * Uses the profile's current plain user name, URL-encoded with %20 for spaces; if UTF-8 is
     * unsupported the name goes unencoded.
     */
    void ClearCartItems() {
        String userName = RunGPSBase.getInstance().getUserProfile().userName;
        String postData;
        try {
            postData = "?userName=" + URLEncoder.encode(String.valueOf(userName), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            postData = "?userName=" + userName;
        }
        poster.post(CLEAR_CART_ITEMS_URL + postData);
    }

    /**
     * Resolves base and target canonically and walks the target's parents upward, returning true
     * only when one equals the base; an empty dir makes the filesystem root the base. A name such
     * as "../x" that leaves dir therefore fails, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filename) {
        try {
            File base = new File(dir.length() == 0 ? File.separator : dir).getCanonicalFile();
            File target = new File(dir + File.separatorChar + filename).getCanonicalFile();
            File parent = target.getParentFile();
            while (parent != null) {
                if (parent.equals(base))
                    return true;
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the route as name plus .kml in dir; a null reply or one without an ERROR: prefix
     * counts as success, and success records the relative file name.
     */
    boolean DownloadRoute(int id, String routeName, String dir) {
        String url = DOWNLOAD_ROUTE_URL + "?routeID=" + id;
        String filename =  routeName + KML_SUFFIX;
        if (!isInsideDir(dir, filename))
            return false;
        String routeFilename = filename;
        filename = dir + File.separatorChar + filename;
        String res = poster.downloadAsFile(url, filename);
        boolean ok = (res == null || res.startsWith("ERROR:") == false);
        if (ok)
            downloadedRouteFilename = routeFilename;
        return ok;
    }

    /**
     * Same flow as a route, saved with a .gpx suffix and without recording the file name.
     */
    boolean DownloadTraining(int id, String trainingName, String dir) {
        String url = DOWNLOAD_TRAINING_URL + "?trainingID=" + id;
        String filename =  trainingName + ".gpx";
        if (!isInsideDir(dir, filename))
            return false;
        filename = dir + File.separatorChar + filename;
        String res = poster.downloadAsFile(url, filename);
        return (res == null || res.startsWith("ERROR:") == false);
    }

    /**
     * The atlas name is URL-encoded into the URL path, and the map source registry is reloaded
     * after every attempt so a new atlas shows up.
     */
    boolean DownloadRunGPSAtlas(String mapFileName, String mapsDir) {

        if (!isInsideDir(mapsDir, mapFileName))
            return false;

        String s = null;
        try {
            String encodedFilename = URLEncoder.encode(mapFileName, "UTF-8");
            s = DOWNLOAD_RATLAS_URL + encodedFilename;
        } catch (UnsupportedEncodingException e1) {

        }
        String filename = mapsDir + File.separatorChar + mapFileName;
        String res =  poster.downloadAsFile(s, filename);
        MapSourceRegistry.reload();

        return (res == null || !res.startsWith("ERROR:"));
    }

    /**
     * Downloads into a _tmp.zip file and replaces the skin's zip only after testSkinArchiveFile
     * accepts the new archive, so a bad download leaves the old skin file as it was. The open
     * archive is closed before the old file is deleted, then the temporary file is renamed and the
     * skin registered from the filesystem.
     */
    boolean DownloadSkin(String skinName)
    {
        String s = null;
        try {
            String encodedSkinName = URLEncoder.encode(skinName, "UTF-8");
            s = DOWNLOAD_SKIN_URL.replace("$skin", encodedSkinName);
        } catch (UnsupportedEncodingException e1) {
        }

        String dir = UVSkins.getDir();
        // Both the temporary and the final file name must stay inside the skins directory.
        if (!isInsideDir(dir, skinName + "_tmp.zip") || !isInsideDir(dir, skinName + ".zip"))
            return false;
        String tmpFilename = dir + File.separatorChar + skinName + "_tmp.zip";
        String filename = dir + File.separatorChar + skinName + ".zip";
        // Removing any earlier temporary file makes the existence check below reflect only this
        // download.
        new File(tmpFilename).delete();
        String res = poster.downloadAsFile(s, tmpFilename);

        File newFile = new File(tmpFilename);
        if (!newFile.exists())
            return false;

        if (!UVSkin.testSkinArchiveFile(newFile))
            return false;

        // replace old skin zip file
        File oldFile = new File(filename);
        UVSkin.closeArchive();
        oldFile.delete();
        newFile.renameTo(oldFile);

        UVSkins.registerSkin(skinName, "filesystem");
        return (res == null || !res.startsWith("ERROR:"));
    }

    /**
     * Posts with the credentials and writes the reply as a .tml file only if it contains a
     * trainingPlan element; on failure message usually holds the reason. When a progress bar is
     * set, it shows 5, 50 and 100 %.
     */
    public boolean DownloadTrainingplan(int id, String filename, String saveDir) {

        if (progressBar != null)
            progressBar.SetProgress(5);

        try {
            String url = DOWNLOAD_TRAININGPLAN_URL + "?trainingPlanID=" + id
                    + "&usr=" + userNameBase64 + "&pwd=" + passwordBase64;
            String res = poster.post(url);
            // the message is what the training plan sync shows on failure
            if (res.startsWith("ERROR:")) { message = Trans.t(209) + ":" + res.substring(6); return false; }

            if (progressBar != null)
                progressBar.SetProgress(50);

            res = res.trim();

            if (res.indexOf("<trainingPlan") < 0) {
                // Only the standard plan gets a user-specific text, with $u replaced by the user
                // name; other ids fail without setting message here.
                if (id == -1) // standard trainingplan
                    message = Trans.t(526).replace("$u",
                            RunGPSBase.getInstance().getUserProfile().userName);
                return false;
            }

            // The suffix is added before the path check so the checked name matches the written
            // file.
            if (!filename.endsWith(TML_SUFFIX))
                filename = filename + TML_SUFFIX;

            if (!isInsideDir(saveDir, filename))
                return false;

            String tmlFilename = saveDir + File.separatorChar + filename;
            FileOutputStream f = new FileOutputStream(tmlFilename);
            OutputStreamWriter osw = new OutputStreamWriter(f);
            // The finally closes the file stream even if writing or closing the writer fails.
            try {
                osw.write(res);
                osw.close();
            } finally {
                f.close();
            }

            if (progressBar != null)
                progressBar.SetProgress(100);

            return true;
        } catch (Exception ex) {
            message = Trans.t(209) + ": " + ex.getMessage();
        }

        return false;
    }
}

/*
 * Keeps the user's screens as a lazily created singleton, holding each screen both in an ordered
 * list (display order) and in a map keyed by id (lookup). Construction first reads saved screens
 * from screens.csv in the configuration root and then hands itself to
 * DefaultUserScreens.makeDefaultUserScreens. Display names are addressed by keys of three
 * underscore-separated parts: the middle part is the screen id and the last part is an integer
 * slot. Changes reach the file only when save is called, either directly or through setDisplayName
 * with save set to true.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.screens;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserScreens {

    private static UserScreens instance = null;

    /**
     * The list and the map must hold the same entries: addScreen and deleteScreen update both,
     * while the move methods change only the list order.
     */
    List<UserScreenInfo> screens = new LinkedList<>();

    Map<String, UserScreenInfo> screensByID = new HashMap<>();

    private UserScreens() {
        load();
        makeDefaults();
        createPanels();
    }

    /**
     * Created on first call, so load and the defaults run once per process.
     */
    public static UserScreens getInstance() {
        if(instance == null) {
            instance = new UserScreens();
        }
        return instance;
    }

    public void clear() {
        screens.clear();
        screensByID.clear();
    }

    public  List<UserScreenInfo> getScreens() {
        return screens;
    }

    public  int countFavourits() {
        int count = 0;
        for(UserScreenInfo si: screens) {
            if(si.isFavourite()) count++;
        }
        return count;
    }

    /**
     * A second screen with an id already present is silently dropped, so the first entry with a
     * given id wins.
     */
    public void addScreen(UserScreenInfo si) {
        if(screensByID.containsKey(si.id))
            return;
        screens.add(si);
        screensByID.put(si.id, si);
    }

    public boolean containsScreenWithID(String id) {
        return screensByID.get(id) != null;
    }

    public  UserScreenInfo getByID(String id) {
        return screensByID.get(id);
    }

    public  UserScreenInfo get(int pos) {
        // An out-of-range position yields null instead of an exception.
        if(pos < 0 || pos >= screens.size()) return null;
        return screens.get(pos);
    }

    private void createPanels() {
    }

    private void makeDefaults() {
        DefaultUserScreens.makeDefaultUserScreens(this, false);
    }

    public void setDisplayName(String key, String displayName, boolean save) {
        // Example: key "x_abc_2" splits into three parts, giving id "abc" and slot 2. Keys with
        // any other number of parts are ignored, so an id containing "_" cannot be reached. A
        // non-numeric last part makes parseInt throw NumberFormatException.
        String[] s = key.split("_");
        if(s.length != 3) return;
        UserScreenInfo screen = getByID(s[1]);
        if(screen == null) return;
        screen.setDisplay(Integer.parseInt(s[2]), displayName);
        if(save) this.save();
    }

    public String getDisplayName(String key) {
        String[] s = key.split("_");
        if(s.length != 3) return null;
        UserScreenInfo screen = getByID(s[1]);
        if(screen == null) return null;
        return screen.getDisplay(Integer.parseInt(s[2]));
    }

    String getFilePath() {
        String path = RunGPSBase.getInstance().getConfigurationRootPath();
        File f = new File(path);
        // Creates the configuration directory so that the FileOutputStream in save can open the
        // file.
        if(!f.exists()) f.mkdirs();
        return path + File.separatorChar+ "screens.csv";
    }

    /**
     * Overwrites the whole file with one CSV line per screen in list order, so the order set by
     * the move methods persists.
     */
    public void save() {
        String file = getFilePath();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            for(UserScreenInfo si: screens) {
                pw.write(si.toCSV() + "\n");
            }
            pw.close();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(ThisApplication.appName, "Cannot write screens file.", e);
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "Cannot write screens file.", e);
        }
    }

    public boolean load() {
        String file = getFilePath();
        if(!new File(file).exists()) return false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
            String line;
            while((line = lnr.readLine()) != null) {
                // Lines for which fromCSV returns null are skipped, and duplicate ids are dropped
                // by addScreen.
                UserScreenInfo si = UserScreenInfo.fromCSV(line);
                if(si != null) addScreen(si);
            }
            lnr.close();
            fis.close();
        } catch (FileNotFoundException e) {
            Log.e(ThisApplication.appName, "Cannot read screens file.", e);
            return false;
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "Cannot read screens file.", e);
            try {
                fis.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        // True when the list holds any screens, including ones already present before this call.
        return screens.size() > 0;
    }


    public void moveScreenUp(String id) {
        UserScreenInfo screen = this.screensByID.get(id);
        if(screen == null) return;
        // Starts at index 1 because the first screen cannot move up; the screen swaps places with
        // its predecessor.
        for(int i=1; i<this.screens.size(); i++) {
            UserScreenInfo si = this.screens.get(i);
            if(si == screen) {
                this.screens.remove(i);
                this.screens.add(i-1, si);
                return;
            }
        }
    }

    public void moveScreenDown(String id) {
        UserScreenInfo screen = this.screensByID.get(id);
        if(screen == null) return;
        // Stops before the last index because the last screen cannot move down.
        for(int i=0; i<this.screens.size()-1; i++) {
            UserScreenInfo si = this.screens.get(i);
            if(si == screen) {
                this.screens.remove(i);
                this.screens.add(i+1, si);
                return;
            }
        }
    }

    public void deleteScreen(String id) {
        UserScreenInfo screen = this.getByID(id);
        if(screen == null) return;
        this.screens.remove(screen);
        this.screensByID.remove(id);
    }
}

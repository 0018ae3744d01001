/*
 * Keeps the ordered list of intervals that make up one training, either timed or distance-based,
 * and stores it as XML files in an intervals folder under the configuration root. The constructor
 * resets to a single default interval and then loads the working file, so a missing file leaves
 * that default in place. During a run, GetIntervalIndex maps elapsed time or covered distance onto
 * the list, wrapping past the end, and records the remaining time or metres for the getters. Named
 * files can be listed, deleted or copied over the working file, and access to the list is guarded
 * by locking on the vector itself.
 */
package de.alsanor.framework.rungps.coreuv.data.interval;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.guiuv.UVGui;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Vector;

public class IntervalTraining {

    String title;
    /**
     * Chooses which field of each interval drives progression: distanceKmOrMi when true,
     * durationSec otherwise.
     */
    boolean distanceMode = false;

    public static final String SUFFIX = "iml";

    public String GetTitle() {
        return title;
    }
    public void SetTitle(String title) {
        this.title = title;
    }

    public IntervalTraining() {
        Reset();
        Load();
    }

    public boolean IsDistanceMode() {
        return distanceMode;
    }

    public void SetDistanceMode(boolean distanceMode) {
        this.distanceMode = distanceMode;
    }

    static final String DIR_NAME = "intervals";

    Vector<Interval> intervals = new Vector<Interval>();

    public Vector<Interval> GetIntervals() { return intervals; }

    /**
     * Leaves exactly one default interval, because lookups such as GetActiveInterval index into
     * the list and fall back to index 0.
     */
    public void Reset() {
        title = "";
        distanceMode = false;
        this.intervals.clear();
        Interval in = new Interval();
        intervals.add(in);
    }

    /**
     * Builds the folder path and creates the folder on first use, so every caller can read or
     * write there without its own check.
     */
    public static String GetDir() {
        String dirName = RunGPSBase.getInstance().getConfigurationRootPath()
                + File.separatorChar + DIR_NAME;
        File dir = new File(dirName);
        if (!dir.exists()) dir.mkdirs();
        return dirName;
    }

    /**
     * Overwrites the working file with a named one by deleting the target before copying. Any
     * exception is shown to the user and reported as false.
     */
    public static boolean CopyIntervalConfigurationToCurrent(String sourceName) {
        String path = GetDir() + File.separatorChar + sourceName + "." + SUFFIX;
        String target = GetDir() + File.separatorChar + FILE_NAME;
        try {
            File f = new File(target);
            f.delete();
            FileUtils.copyFile(path, target);
        } catch (Exception ex) {
            UVGui.GetInstance().ShowMessageBox("Error", "Copying interval file " + path + " failed.");
            return false;
        }
        return true;
    }

    /**
     * The boolean from File.delete is not examined, so true only means that no exception occurred.
     */
    public static boolean DeleteIntervalConfiguration(String sourceName) {
        String path = GetDir() + File.separatorChar + sourceName + "." + SUFFIX;
        try {
            File f = new File(path);
            f.delete();
        } catch (Exception ex) {
            UVGui.GetInstance().ShowMessageBox("Error", "Deleting interval file " + path + " failed.");
            return false;
        }
        return true;
    }

    /**
     * Returns the base names of saved trainings and leaves out the working file.
     */
    public static Vector<String> list() {
        String dir = GetDir();

        Vector<String> result = new Vector<String>();
        File f = new File(dir);
        if (!f.exists()) return result;

        for (File file : f.listFiles()) {
            if (file.isFile() && file.getName().endsWith(SUFFIX) && !FILE_NAME.equals(file.getName())) {
                String name = file.getName();
                // Strips the dot and the suffix, so "tempo.iml" becomes "tempo".
                name = name.substring(0, name.length()
                        - (SUFFIX.length() + 1));
                result.add(name);
            }
        }

        return result;
    }

    /**
     * Working file that the no-argument Save and Load use and that
     * CopyIntervalConfigurationToCurrent overwrites.
     */
    static final String FILE_NAME = "_current_." + SUFFIX;

    static final String ROOT_ELEMENT_NAME = "intervalTraining";

    static final String ENTRY_ELEMENT_NAME = "interval";

    /**
     * Both are written only by GetIntervalIndex, and each mode zeroes the other mode's value.
     */
    int intervalRemainingTime = 0; // seconds
    double intervalRemainingDistanceM = 0; // meters

    public int GetIntervalRemainingTime() {
        return intervalRemainingTime;
    }

    public double GetIntervalRemainingDistanceM() {
        return intervalRemainingDistanceM;
    }

    /**
     * Returns the zero-based index of the interval active at the given point and updates the
     * matching remaining-time or remaining-distance field.
     */
    public int GetIntervalIndex(int elapsedTime, double totalDistanceM) {
        synchronized (intervals) {

            if (distanceMode) {
                intervalRemainingTime = 0;
                double trainingTotalDistanceKmOrMi = GetTotalDistanceKmOrMi();
                double trainingTotalDistanceM = trainingTotalDistanceKmOrMi;
                if (FormatUtils.distanceFormat == DistanceFormat.MILES) trainingTotalDistanceM /= 0.621371;
                trainingTotalDistanceM *= 1000.0;
                // Guards the modulo against a zero total, so an all-zero list stays on the first
                // interval.
                if (trainingTotalDistanceM == 0.0) return 0;
                // The modulo repeats the training: with intervals of 1 km and 2 km (3000 m in
                // total), 3500 m becomes 500 m, which falls into index 0 with 500 m left.
                totalDistanceM = totalDistanceM % trainingTotalDistanceM;

                double sDist = 0.0;
                double eDist = 0;
                int act = 0;

                for (Interval i: intervals) {
                    eDist += i.GetDistanceInM();

                    // The upper bound is inclusive, so a position exactly on a boundary still
                    // belongs to the earlier interval with zero remaining.
                    if ((totalDistanceM >= sDist) && (totalDistanceM <= eDist)) {
                        intervalRemainingDistanceM = eDist - totalDistanceM;
                        return(act);
                    }

                    ++act;
                    sDist = eDist;
                }

                return(0);
            }

            intervalRemainingDistanceM = 0;
            int trainingTotalTime = GetTotalDurationSec();
            if (trainingTotalTime == 0) return 0;
            // Example: intervals of 60 s and 120 s total 180 s, so an elapsed 200 s wraps to 20 s,
            // which lies in index 0 with 40 s remaining.
            elapsedTime = elapsedTime % trainingTotalTime;

            int sTime = 0, act = 0, eTime = 0;

            for (Interval i : intervals) {
                eTime += i.durationSec;

                if ((elapsedTime >= sTime) && (elapsedTime <= eTime)) {
                    intervalRemainingTime = eTime - elapsedTime;
                    return (act);
                }

                ++act;
                sTime = eTime;
            }

            // Reached when no range matches, for instance with a negative input, which the modulo
            // leaves negative.
            return (0);
        }
    }

    /**
     * Requires a non-empty list, since the fallback index is 0.
     */
    public Interval GetActiveInterval(int elapsedTime, double totalDistanceM) {
        return intervals.elementAt(GetIntervalIndex(elapsedTime, totalDistanceM));
    }

    public Interval GetInterval(int index) {
        return intervals.elementAt(index);
    }

    /**
     * Sums durations only in time mode and returns 0 in distance mode; GetTotalDistanceKmOrMi does
     * the reverse.
     */
    public int GetTotalDurationSec() {
        if(distanceMode) return 0;
        int erg = 0;
        synchronized (intervals) {
            for (Interval i : intervals) {
                erg += i.durationSec;
            }
        }
        return erg;
    }

    public double GetTotalDistanceKmOrMi() {
        if(!distanceMode) return 0.0;
        double erg = 0.0;
        synchronized (intervals) {
            for (Interval i : intervals) {
                erg += i.distanceKmOrMi;
            }
        }
        return erg;
    }

    /**
     * After the decrement the index must be above zero, so an argument of 1 or less changes
     * nothing and the first stored interval is never removed.
     */
    public void RemoveInterval(int index) {
        synchronized (intervals) {
            --index;
            if (index > 0 && index < intervals.size())
                intervals.remove(index);
        }
    }

    /**
     * The new interval gets 60 s and a distance of 1.0, and its other targets keep the defaults
     * from Interval.
     */
    public void AddInterval() {
        synchronized (intervals) {
            Interval i = new Interval();
            i.durationSec = 60;
            i.distanceKmOrMi = 1.0;
            intervals.add(i);
        }
    }

    public void Save() {
        Save(FILE_NAME);
    }

    /**
     * Writes the title, the mode as "true" or "false", and one interval element per entry holding
     * all six targets. Write errors are shown in a message box rather than thrown.
     */
    public void Save(String pFilename) {

        XMLElement xmlRoot = new XMLElement();
        xmlRoot.setName(ROOT_ELEMENT_NAME);

        XmlUtils.append(xmlRoot, xmlRoot, "title", title);

        XmlUtils.append(xmlRoot, xmlRoot, "distanceMode", distanceMode ? "true" : "false");

        synchronized (intervals) {
            for (Interval i: intervals) {
                XMLElement e = new XMLElement();
                e.setName(ENTRY_ELEMENT_NAME);
                xmlRoot.addChild(e);

                XmlUtils.append(e, e, "durationSec", ""+ i.durationSec);
                XmlUtils.append(e, e, "distanceKmOrMi", ""+ i.distanceKmOrMi);
                XmlUtils.append(e, e, "minHeartRate", ""+ i.minHeartRate);
                XmlUtils.append(e, e, "maxHeartRate", ""+ i.maxHeartRate);
                XmlUtils.append(e, e, "minSpeed", ""+ i.minSpeed);
                XmlUtils.append(e, e, "maxSpeed", ""+ i.maxSpeed);
            }
        }

        String path = GetDir()
                + File.separatorChar + pFilename;
        try {
            XmlUtils.save(xmlRoot, path);
        } catch (Exception ex) {
            MessageBox.show("Error writing to interval training file '"
                    + path + "', message: " + ex.getMessage());
        }
    }

    public void Load() {
        Load(FILE_NAME);
    }

    /**
     * Does nothing when the file is absent. On a read or parse error it shows the message and
     * returns before clearing, so the current intervals stay.
     */
    public void Load(String pFilename) {
        synchronized (intervals) {
            XMLElement xmlRoot = new XMLElement();

            String path = GetDir()
                    + File.separatorChar + pFilename;
            if(!new File(path).exists()) return;

            FileReader reader = null;
            try {
                reader = new FileReader(path);
                xmlRoot.parseFromReader(reader);
            } catch (Exception ex) {
                MessageBox.show("Error reading in interval training file '"
                        + path + "', message: " + ex.getMessage());
                return;
            } finally {
                if (reader != null) {
                    try { reader.close(); } catch (Exception ignored) { }
                }
            }

            // Runs only after a successful parse, and the file's entries then replace the whole
            // list.
            intervals.clear();

            Map<String, XMLElement> xmlRootChildren = xmlRoot.getChildMap();
            title = XmlUtils.getString(xmlRootChildren, "title");

            String s = XmlUtils.getString(xmlRootChildren, "distanceMode");
            // Any value other than exactly "true", including a missing element, selects time mode.
            distanceMode = (s != null && s.equals("true"));

            for (XMLElement e : xmlRoot.getChildren()) {

                // Skips the title and mode children, which share the root with the interval
                // entries.
                if (!ENTRY_ELEMENT_NAME.equals(e.getName()))
                    continue;

                Map<String, XMLElement> eChildren = e.getChildMap();

                Interval i = new Interval();

                i.durationSec = XmlUtils.getInt(eChildren, "durationSec");
                i.distanceKmOrMi = XmlUtils.getDouble(eChildren, "distanceKmOrMi");
                i.minHeartRate = XmlUtils.getShort(eChildren, "minHeartRate");
                i.maxHeartRate = XmlUtils.getShort(eChildren, "maxHeartRate");
                i.minSpeed = XmlUtils.getDouble(eChildren, "minSpeed");
                i.maxSpeed = XmlUtils.getDouble(eChildren, "maxSpeed");

                intervals.add(i);
            }
        }
    }
}

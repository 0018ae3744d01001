/*
 * Keeps one training plan (a title, a start date, a length and a list of recurring items) and
 * stores it as XML in a directory under the configuration root. Save and Load map the public
 * fields to child elements with the same names. GetTrainingDay turns a calendar date into a day
 * offset from the start date, and FindMatching uses that offset to return the day's items ordered
 * by time of day. Clear, FindMatching, Save and Load all lock the items vector, so a Load replaces
 * the list in one step for any thread that also locks it. Read and write errors go to MessageBox
 * and are not thrown.
 */
package de.alsanor.framework.rungps.coreuv.data.training_plan;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Vector;

public class TrainingPlan {
    static final String ROOT_ELEMENT_NAME = "trainingPlan";
    static final String ENTRY_ELEMENT_NAME = "trainingPlanItem";
    static final String DIR = "trainingplans";
    /**
     * Default file name used by the no-argument Save and Load.
     */
    public static final String FILE_NAME = "_current_.tml";
    public static final String SUFFIX = "tml";

    public String title = "";
    public Calendar startDate = new GregorianCalendar();
    public short duration = 30;
    public Vector<TrainingPlanItem> items = new Vector<>();
    /**
     * Parses only the yyyy-MM-dd text that Save writes as startDateISO.
     */
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * With false, the plan keeps its defaults: today as the start date, 30 as the duration and no
     * items.
     */
    public TrainingPlan(boolean loadExisting) {
        if (loadExisting) Load();
    }

    public void Clear() {
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * Both dates are cut to midnight in the default time zone before subtracting. So a start at
     * 18:00 and a date at 07:00 the next day give 1, not 0.54. A date before the start gives a
     * negative number.
     */
    public int GetTrainingDay(Calendar when) {
        Calendar startDay = new GregorianCalendar(
                startDate.get(Calendar.YEAR),
                startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DAY_OF_MONTH));
        Calendar itemDay = new GregorianCalendar(
                when.get(Calendar.YEAR),
                when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        // rounded, so days shortened or lengthened by daylight saving still count as whole days
        return Math.round((itemDay.getTime().getTime() - startDay.getTime().getTime())
                / 1000 / 86400.0f);
    }

    /**
     * Copies the matches while holding the lock and sorts the copy afterwards, so callers get a
     * list the plan does not share.
     */
    public Vector<TrainingPlanItem> FindMatching(int dayNumberSinceTrainingPlanStart) {
        Vector<TrainingPlanItem> v = new Vector<>();
        synchronized (items) {
            for (TrainingPlanItem item : items) {
                if (item.Matches(dayNumberSinceTrainingPlanStart)) v.add(item);
            }
        }
        // Collections.sort is stable, so items with equal timeOfDay keep their list order.
        Collections.sort(v, new CompareItemsByTimeOfDayComparator());
        return v;
    }

    public void Save() {
        Save(FILE_NAME);
    }

    public void Save(String filename) {
        XMLElement root = new XMLElement();
        root.setName(ROOT_ELEMENT_NAME);
        XmlUtils.append(root, root, "title", title);
        String startDateISO = "";
        try {
            // %1$tF gives yyyy-MM-dd. If formatting fails, the element is empty, and Load then
            // falls back to the millisecond value written below.
            startDateISO = String.format("%1$tF", startDate);
        } catch (Exception ex) {
        }
        XmlUtils.append(root, root, "startDateISO", startDateISO);
        XmlUtils.append(root, root, "startDate", String.valueOf(startDate.getTimeInMillis()));
        XmlUtils.append(root, root, "duration", String.valueOf(duration));

        // Locks the items vector, the same one Load, Clear and FindMatching lock.
        synchronized (items) {
            for (TrainingPlanItem item : items) {
                XMLElement entry = new XMLElement();
                entry.setName(ENTRY_ELEMENT_NAME);
                root.addChild(entry);

                // String concatenation writes the enum constant's name (once, everyDay,
                // everyWeek), which is the exact text Load compares against.
                XmlUtils.append(root, entry, "sport", "" + item.sport);
                XmlUtils.append(root, entry, "timeOfDay", "" + item.timeOfDay);
                XmlUtils.append(root, entry, "duration", "" + item.duration);
                XmlUtils.append(root, entry, "description", "" + item.description);
                XmlUtils.append(root, entry, "trainingFrequency", "" + item.trainingFrequency);
                XmlUtils.append(root, entry, "trainingStart", "" + item.trainingStart);
                XmlUtils.append(root, entry, "trainingEnd", "" + item.trainingEnd);

                XmlUtils.append(root, entry, "minHeartRate", "" + item.minHeartRate);
                XmlUtils.append(root, entry, "maxHeartRate", "" + item.maxHeartRate);
                XmlUtils.append(root, entry, "intensity", "" + item.intensity);
                XmlUtils.append(root, entry, "isCompetition", "" + item.isCompetition);

                XmlUtils.append(root, entry, "avgSpeed", String.valueOf(item.avgSpeed));
                XmlUtils.append(root, entry, "distance", "" + item.distance);
                XmlUtils.append(root, entry, "outlookItemID", "" + item.outlookItemID);
                XmlUtils.append(root, entry, "routeFilename", item.routeFilename);
            }
        }

        // GetDir creates the directory before the file is written.
        String fileSpecific = GetDir() + File.separatorChar + filename;
        try {
            XmlUtils.save(root, fileSpecific);
        } catch (Exception ex) {
            MessageBox.show("Error writing to trainingplan file '" + fileSpecific + "'" +
                    ", message: " + ex.getMessage());
        }
    }

    public int GetItemIndex(TrainingPlanItem selectedTrainingPlanItem) {
        return items.indexOf(selectedTrainingPlanItem);
    }

    /**
     * An index outside 0..size-1 is ignored and does nothing.
     */
    public void RemoveItem(int index) {
        if (index >= 0 && index < items.size()) items.remove(index);
    }

    public void Load() {
        Load(FILE_NAME);
    }

    /**
     * Returns false when the file is missing or unreadable.
     */
    public boolean Load(String filename) {
        synchronized (items) {
            // The list is cleared before the existence check. A missing or unparsable file
            // therefore leaves no items, while title, startDate and duration keep their previous
            // values.
            items.clear();

            XMLElement root = new XMLElement();
            String fileSpecific = GetDir() + File.separatorChar + filename;

            if (!new File(fileSpecific).exists()) return false;
            try {
                LineNumberReader r = new LineNumberReader(new InputStreamReader(new FileInputStream(fileSpecific)));
                try {
                    root.parseFromReader(r);
                } finally {
                    r.close();
                }
            } catch (Exception ex) {
                MessageBox.show("Error reading in trainingplan file '" + fileSpecific + "'" +
                        ", message: " + ex.getMessage());
                return false;
            }

            Map<String, XMLElement> m = root.getChildMap();
            title = XmlUtils.getString(m, "title");

            String startDateISO = XmlUtils.getString(m, "startDateISO");
            try {
                // ISO text is preferred whenever it contains a dash. Otherwise the millisecond
                // field is used, but only if it is positive. If neither applies, or parsing
                // throws, startDate stays unchanged.
                if (startDateISO != null && startDateISO.indexOf('-') >= 0) {
                    startDate = new GregorianCalendar();
                    startDate.setTime(iso.parse(startDateISO));
                }
                else {
                    long startDateTime = XmlUtils.getLong(m, "startDate");
                    if (startDateTime > 0) {
                        startDate = new GregorianCalendar();
                        startDate.setTimeInMillis(startDateTime);
                    }
                }
            } catch (Exception ex) {
            }

            duration =  XmlUtils.getShort(m, "duration");

            for (XMLElement entry : root.getChildren()) {
                if (ENTRY_ELEMENT_NAME.equals(entry.getName())) {
                    Map<String, XMLElement> m2 = entry.getChildMap();
                    TrainingPlanItem item = new TrainingPlanItem();
                    item.sport = XmlUtils.getString(m2, "sport");
                    item.timeOfDay = XmlUtils.getShort(m2, "timeOfDay");
                    item.duration = XmlUtils.getShort(m2, "duration");
                    item.description = XmlUtils.getString(m2, "description");
                    // A value other than the three names leaves trainingFrequency null, so Matches
                    // is then true only on trainingStart.
                    String trainingFrequency = XmlUtils.getString(m2, "trainingFrequency");
                    if ("once".equals(trainingFrequency))
                        item.trainingFrequency = TrainingPlanItem.TrainingFrequency.once;
                    if ("everyDay".equals(trainingFrequency))
                        item.trainingFrequency = TrainingPlanItem.TrainingFrequency.everyDay;
                    if ("everyWeek".equals(trainingFrequency))
                        item.trainingFrequency = TrainingPlanItem.TrainingFrequency.everyWeek;
                    item.trainingStart = XmlUtils.getShort(m2, "trainingStart");
                    item.trainingEnd = XmlUtils.getShort(m2, "trainingEnd");
                    item.minHeartRate = XmlUtils.getShort(m2, "minHeartRate");
                    item.maxHeartRate = XmlUtils.getShort(m2, "maxHeartRate");
                    item.intensity = XmlUtils.getShort(m2, "intensity");
                    item.isCompetition = XmlUtils.getBool(m2, "isCompetition");
                    item.avgSpeed =  XmlUtils.getDouble(m2, "avgSpeed");
                    item.distance = XmlUtils.getInt(m2, "distance");
                    item.outlookItemID = XmlUtils.getInt(m2, "outlookItemID");
                    item.routeFilename = XmlUtils.getString(m2, "routeFilename");
                    if (item.routeFilename == null) item.routeFilename = "";

                    // Entries with no sport or with a duration of zero or less are dropped.
                    if (item.sport != null && item.duration > 0) this.items.add(item);
                }
            }
        }
        return true;
    }

    /**
     * Builds the path fresh on every call and creates it with mkdirs. Any exception from mkdirs is
     * ignored, so the returned path may not exist.
     */
    public static String GetDir() {
        String dir = RunGPSBase.getInstance().getConfigurationRootPath() +
                File.separatorChar + "trainingplans";
        try {
            new File(dir).mkdirs();
        } catch (Exception ex) {
        }
        return dir;
    }

    public class CompareItemsByTimeOfDayComparator implements Comparator<TrainingPlanItem> {
        @Override
        public int compare(TrainingPlanItem item1, TrainingPlanItem item2) {
            // Orders items by ascending timeOfDay.
            if (item1.timeOfDay == item2.timeOfDay) return 0;
            if (item1.timeOfDay > item2.timeOfDay) return 1;
            else return -1;
        }
    }
}

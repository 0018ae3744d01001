/*
 * Keeps heart rate zone boundaries, zone names for display and voice, colors, and per-zone event
 * counts. Boundaries come from the user profile's extended parameters; when zone 0 is stored as 0,
 * they are derived from the maximum heart rate. Each pulse sample goes through the dsb smoothing
 * buffer and is mapped to a zone index. If tracking is requested, it is also counted for
 * percentage reporting. Boundaries and counts can be written to and read from ';'-separated
 * strings.
 */
package de.alsanor.framework.rungps.coreuv.data.heart_rate;

import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.smoothing.DoubleSmoothingBuffer;

public class HeartRateZones {

    public static final int NUMBER_OF = 5;

    public static final int MAX_HR = 250;

    public static final int MIN_HR = 30;

    protected int restingHeartRate = 60;

    /**
     * Replaced by load() in the constructor, where the fallback value is 180.
     */
    protected int maximumHeartRate = 180 + 5;

    /**
     * Upper bounds, one per zone (six in all). Zone i covers pulses from zones[i-1] up to below
     * zones[i]; the last zone also takes anything higher.
     */
    protected int[] zones = new int[NUMBER_OF + 1];

    /**
     * Current zone index; it is 1 until the first event arrives.
     */
    protected int heartRateZone = 1;

    protected String[] zoneNames;

    protected String[] voiceOutputZoneNames;

    DoubleSmoothingBuffer dsb = new DoubleSmoothingBuffer(10);

    /**
     * One color per zone index 0 to 5; getHeartRateZoneColor clamps the index to this range.
     */
    protected int[] zoneColors = {

            Color.rgb(0xab, 0x4e, 0xb4),

            Color.rgb(0x1d, 0x65, 0xa2),

            Color.rgb(0x3b, 0xa0, 0x40),

            Color.rgb(0xd7, 0x2c, 0x2b),

            Color.rgb(0xff, 0x99, 0x11),

            Color.rgb(0xd6, 0xc5, 0x02),

    };

    /**
     * Number of tracked events per zone; totalEvents is their sum.
     */
    protected int[] zoneStats = new int[NUMBER_OF + 1];

    protected int totalEvents = 0;

    public HeartRateZones() {

        load();

        reloadZoneNames();

    }

    /**
     * The translated text is split on '|'. If it is null, the previous names are kept. If the
     * result has fewer than six entries, every name becomes empty, so indexing by zone always
     * works.
     */
    public void reloadZoneNames() {

        String s = Trans.t(825); // 'zones' '|' separated

        if (s != null) zoneNames = FormatUtils.split(s, '|');

        if (zoneNames == null || zoneNames.length < NUMBER_OF + 1) {

            zoneNames = new String[NUMBER_OF + 1];

            for (int i = 0; i < zoneNames.length; i++) zoneNames[i] = "";

        }

        String vs = VoiceTrans.t(825); // 'zones' for voice output '|' separated

        if (vs != null) voiceOutputZoneNames = FormatUtils.split(vs, '|');

        if (voiceOutputZoneNames == null || voiceOutputZoneNames.length < NUMBER_OF + 1) {

            voiceOutputZoneNames = new String[NUMBER_OF + 1];

            for (int i = 0; i < voiceOutputZoneNames.length; i++) voiceOutputZoneNames[i] = "";

        }

    }

    public void save() {

        UserProfile up = RunGPSBase.getInstance().getUserProfile();

        up.SetExtendedParameter("restingHeartRate", restingHeartRate + "");

        up.SetExtendedParameter("maximumHeartRate", maximumHeartRate + "");

        for (int i = 0; i < zones.length; i++) {

            up.SetExtendedParameter("heartRateZoneHeartRate_" + i, zones[i] + "");

        }

    }

    /**
     * A stored zone 0 bound of 0 (also the default) means no zones were saved, so they are derived
     * from the maximum heart rate.
     */
    public void load() {

        UserProfile up = RunGPSBase.getInstance().getUserProfile();

        restingHeartRate = up.GetExtendedParameterAsInt("restingHeartRate", 60);

        maximumHeartRate = up.GetExtendedParameterAsInt("maximumHeartRate", 180);

        for (int i = 0; i < zones.length; i++) {

            zones[i] = up.GetExtendedParameterAsInt("heartRateZoneHeartRate_" + i, 0);

        }

        if (zones[0] == 0) {

            computeZones();

        }

    }

    /**
     * Bounds run from 50% to 100% of the maximum in 10% steps. A maximum of 180 gives 90, 108,
     * 126, 144, 162, 180.
     */
    private void computeZones() {

        int m = getMaxHeartRate();

        for (int z = 0; z <= NUMBER_OF; z++) {

            zones[z] = (int) Math.round(m * (z + NUMBER_OF) / 10.0);

        }

    }

    /**
     * With the bounds for 180, zone 2 starts at 108 and zone 0 starts at MIN_HR.
     */
    public int getHeartRateZoneLowerHeartRate(int zone) {

        if (zone == 0) return MIN_HR;

        if (zone > 0 && zone <= NUMBER_OF) {

            return zones[zone - 1];

        }

        return 0;

    }

    /**
     * Subtracting 1 keeps zones from overlapping; zone 2 ends at 125. The top zone ends at
     * zones[5] itself.
     */
    public int getHeartRateZoneUpperHeartRate(int zone) {

        if (zone >= 0 && zone <= NUMBER_OF) {

            return zones[zone] - (zone == NUMBER_OF ? 0 : 1);

        }

        return 0;

    }

    public int getHeartRateZone() {

        return heartRateZone;

    }

    public String getHeartRateZoneName(int zone) {

        if (zone < 0) zone = 0;
        if (zone > NUMBER_OF) zone = NUMBER_OF;

        return zoneNames[zone];

    }

    public String getHeartRateZoneVoiceOutputName(int zone) {

        if (zone < 0) zone = 0;
        if (zone > NUMBER_OF) zone = NUMBER_OF;

        return voiceOutputZoneNames[zone];

    }

    public String getHeartRateZoneName() {

        return getHeartRateZoneName(heartRateZone);

    }

    public int getHeartRateZoneColor(int zone) {

        if (zone < 0) zone = 0;
        if (zone > zoneColors.length - 1) zone = zoneColors.length - 1;

        return zoneColors[zone];

    }

    public int getHeartRateZoneColor() {

        return getHeartRateZoneColor(heartRateZone);

    }

    /**
     * Returns the first zone whose bound exceeds the pulse. With the bounds for 180, a pulse of
     * 130 gives zone 3.
     */
    private int getHeartRateZone(int pulse) {

        for (int i = 0; i < zones.length; i++) {

            if (pulse < zones[i]) return i;

        }

        return NUMBER_OF;

    }

    public int getMaxHeartRate() {

        return maximumHeartRate;

    }

    /**
     * The value is saved even when the zones are kept unchanged.
     */
    public void setMaxHeartRate(int maxHR, boolean recomputeZones) {

        maximumHeartRate = maxHR;

        if (recomputeZones) {
            computeZones();
        }

        save();

    }

    public static int getValidHeartRate(int pulse) {

        if (pulse < MIN_HR) return MIN_HR;
        if (pulse > MAX_HR) return MAX_HR;

        return pulse;

    }

    /**
     * The trailing ';' is cut off, giving for example "90;108;126;144;162;180". The array is never
     * empty, so the substring is valid.
     */
    public String getHeartRateZonesString() {

        StringBuilder sb = new StringBuilder();

        for (int l : zones) {

            sb.append(l);

            sb.append(';');

        }

        String s = sb.toString();

        return s.substring(0, s.length() - 1);

    }

    /**
     * Each value is clamped to 30..250 and forced above the previous one. "100;90;..." becomes
     * 100, 101. A first value of 30 becomes 31 because the running value starts at MIN_HR. Any
     * unparsable field leaves the zones unchanged. The result is not saved here.
     */
    public void setHeartRateZonesFromString(String s) {

        String[] sa = FormatUtils.split(s, ';');

        if (sa.length < NUMBER_OF + 1) return;

        int[] na = new int[NUMBER_OF + 1];

        int maxHR = MIN_HR;

        for (int i = 0; i < na.length; i++) try {

            int curHR = getValidHeartRate(Integer.parseInt(sa[i]));

            if (curHR <= maxHR) maxHR++;
            else maxHR = curHR;

            na[i] = maxHR;

        } catch (NumberFormatException e) {

            return;

        }

        zones = na;

    }

    public int getRestingHeartRate() {

        return restingHeartRate;

    }

    /**
     * computeZones uses only the maximum heart rate, so recomputing here re-derives the bounds
     * from the current maximum.
     */
    public void setRestingHeartRate(int restHR, boolean recomputeZones) {

        restingHeartRate = restHR;

        if (recomputeZones) {
            computeZones();
        }

        save();

    }

    public boolean hasStats() {

        for (int i : zoneStats) if (i > 0) return true;

        return false;

    }

    /**
     * Unlike getHeartRateZonesString, this keeps the trailing ';'.
     */
    public String getHeartRateZoneStatsString() {

        StringBuilder sb = new StringBuilder();

        for (int l : zoneStats) {

            sb.append(l);

            sb.append(';');

        }

        return sb.toString();

    }

    /**
     * totalEvents is rebuilt from the parsed counts, so the percentages stay consistent.
     */
    public void setHeartRateZoneStatsFromString(String s) {

        String[] sa = FormatUtils.split(s, ';');

        if (sa.length < NUMBER_OF + 1) return;

        int[] na = new int[NUMBER_OF + 1];

        for (int i = 0; i < na.length; i++) try {

            na[i] = Integer.parseInt(sa[i]);

        } catch (NumberFormatException e) {

            return;

        }

        zoneStats = na;

        totalEvents = 0;

        for (int i : zoneStats) totalEvents += i;

    }

    /**
     * The current zone is updated on every call; trackStats only decides whether the event is
     * counted.
     */
    public void addHeartRateEvent(long timeMillis, int pulseValue, boolean trackStats) {

        double smoothedPulse = dsb.addAndGetSmoothedValue(timeMillis, pulseValue);

        heartRateZone = getHeartRateZone((int) Math.round(smoothedPulse));

        if (trackStats) {

            totalEvents++;

            zoneStats[heartRateZone]++;

        }

    }

    public int getZoneStat(int zone) {

        if (zone >= 0 && zone <= NUMBER_OF) return zoneStats[zone];

        return 0;

    }

    /**
     * Rounded share of tracked events: 3 of 8 gives 37.5, reported as 38.
     */
    public int getZonePercent(int zone) {

        if (totalEvents == 0) return 0;

        if (zone >= 0 && zone <= NUMBER_OF) {

            return (int) Math.round(zoneStats[zone] * 100.0 / totalEvents);

        }

        return 0;

    }

    /**
     * Zone 0 is left out of the maximum.
     */
    public int getMaxZonePercent() {

        int max = 0;

        for (int i = 1; i <= NUMBER_OF; i++) max = Math.max(max, getZonePercent(i));

        return max;

    }

    /**
     * Clears only the counts; the bounds and the current zone are kept.
     */
    public void reset() {

        for (int i = 0; i < zoneStats.length; i++) zoneStats[i] = 0;

        totalEvents = 0;

    }

}

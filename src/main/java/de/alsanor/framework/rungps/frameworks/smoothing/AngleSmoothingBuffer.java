/*
 * Keeps a sliding time window of compass angles in degrees and returns their average each time a
 * new angle is added. addAndGetSmoothedValue normalizes the angle into [0, 360), appends it, then
 * drops entries older than the window measured back from the new timestamp, and finally averages
 * what is left. The average handles the 0/360 wrap by picking one of two sums: a plain sum when
 * most angles lie in 90..270, and otherwise a sum in which angles above 180 are shifted to
 * negative values.
 */
package de.alsanor.framework.rungps.frameworks.smoothing;

import java.util.LinkedList;
import java.util.List;

public class AngleSmoothingBuffer
{
    class Entry
    {
        long    timestamp;

        double  value;
    }

    private List<Entry> entries = new LinkedList<Entry>();

    private long maxSizeTicks;

    private double averageAngle;

    public AngleSmoothingBuffer(int smoothingDurationInSeconds)
    {
        // The window is stored in ticks, at 1000 per second, so 5 seconds gives 5000; the long
        // literal keeps the product from overflowing int.
        maxSizeTicks = smoothingDurationInSeconds * 1000L;
    }

    private double calculateAverage()
    {
        int westernCount = 0;

        double sum = 0;
        double sum180 = 0;
        for (Entry entry : entries)
        {
            double value = entry.value;

            // western?
            if (isWestern(value)) ++westernCount;

            // add to sum
            sum += value;

            // add to sum180 (angles around 0 degree will cancel out with the others)
            if (value > 180) value -= 360;
            sum180 += value;
        }

        // Example: 350 and 10 have no western angle, so sum180 = -10 + 10 = 0 gives 0 instead of
        // the 180 the plain mean would give; 170 and 190 are both western (2 > 1), so sum / 2 =
        // 180 instead of sum180 giving 0.
        double avg = westernCount > (entries.size() / 2) ?
                sum / entries.size() : sum180 / entries.size();

        return normalizeAngle(avg);

    }

    public double addAndGetSmoothedValue(long timeInTicks, double value)
    {
        Entry entry = new Entry();
        entry.timestamp = timeInTicks;
        entry.value = normalizeAngle(value);
        entries.add(entry);

        strip(timeInTicks);

        return calculateAverage();
    }

    private void strip(long smoothingStartTimeInTicks)
    {
        while (entries.size() > 0)
        {
            Entry entry = entries.get(0);
            // Entries are appended in call order, so the scan stops at the first one still inside
            // the window; with a window of 5000 and now = 10000, an entry at 5000 is removed
            // because 5000 is not < 5000.
            if (smoothingStartTimeInTicks - entry.timestamp < maxSizeTicks) break;

            entries.remove(0);
        }
    }

    public double firstValue()
    {
        if (entries.isEmpty()) return 0;

        return entries.get(0).value;
    }

    public long getBufferTimespan()
    {
        if (entries.size() < 2) return 0;

        return entries.get(entries.size() - 1).timestamp -
               entries.get(0).timestamp;
    }

    private boolean isSouthern(double value)
    {
        return value > 180;
    }

    private boolean isWestern(double value)
    {
        return value >= 90 && value <= 270;
    }

    private double normalizeAngle(double angle)
    {
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;

        return angle;
    }

}

/*
 * Keeps a sliding time window of values and returns their arithmetic mean each time a value is
 * added. A running total is updated on every add and on every removal, so the mean is one division
 * rather than a pass over the list. strip drops entries older than the window measured back from
 * the newest timestamp.
 */
package de.alsanor.framework.rungps.frameworks.smoothing;

import java.util.LinkedList;
import java.util.List;

public class DoubleSmoothingBuffer
{
    class Entry
    {
        long    timestamp;

        double  value;
    }

    private List<Entry> entries = new LinkedList<Entry>();

    private long maxSizeTicks;

    private double totalValue;

    public DoubleSmoothingBuffer(int smoothingDurationInSeconds)
    {
        // The window is stored in ticks, at 1000 per second; the long literal keeps the product
        // from overflowing int.
        maxSizeTicks = smoothingDurationInSeconds * 1000L;
    }

    public double addAndGetSmoothedValue(long timeInTicks, double value)
    {
        Entry entry = new Entry();
        entry.timestamp = timeInTicks;
        entry.value = value;
        entries.add(entry);
        // totalValue must equal the sum of the listed values, so every removal in strip subtracts
        // the removed value.
        totalValue += value;

        strip(timeInTicks);

        return getValue();
    }

    private void strip(long smoothingStartTimeInTicks)
    {
        while (entries.size() > 0)
        {
            Entry entry = entries.get(0);
            if ((smoothingStartTimeInTicks - entry.timestamp) < maxSizeTicks) break;

            entries.remove(0);
            totalValue -= entry.value;
        }

        // fix rounding errors
        if (entries.size() == 1) totalValue = entries.get(0).value;
    }

    private double getValue()
    {
        // Returns 0 when no entry remains, for example when a zero-length window strips even the
        // entry just added.
        if (entries.size() == 0) return 0;

        return totalValue / entries.size();
    }

    public double firstValue()
    {
        if (entries.isEmpty()) return 0;

        return entries.get(0).value;
    }

    public long getBufferTimespan()
    {
        if (entries.size() < 2) return 0;

        // Newest minus oldest timestamp; with fewer than two entries there is no span and 0 is
        // returned.
        return entries.get(entries.size() - 1).timestamp -
               entries.get(0).timestamp;
    }

}

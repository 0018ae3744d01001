/*
 * Reads an ANT+ heart rate monitor, keeping the plugin's computed heart rate and a list of
 * wall-clock timestamps, one per beat. connect requests access for one device number and, on
 * success, subscribes heartRateDataReceiver. Each packet stores the heart rate and turns the beat
 * count and event time deltas against the previous packet into evenly spaced beat stamps. The
 * stamp list is shared with getAndResetRRIntervals, which drains it; both sides lock the list
 * itself, so a reader gets each stamp once.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;
import android.util.Log;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class ANTHeartRateDriver extends ANTDeviceTypeDriver
{
    /**
     * How far, in ms, the beat stamp chain may lag behind the wall clock before it restarts from
     * now.
     */
    private static final long MAX_DURATION_OF_HEART_BEAT_TICKS = 5000;

    private volatile int heartRate;
    /**
     * Guarded by its own monitor: the receiver appends to it and getAndResetRRIntervals empties
     * it.
     */
    ArrayList<Long> heartBeatTimeStamps = new ArrayList<>();

    /**
     * Last chained beat stamp in ms; starting at 0 makes the first beat re-anchor to the current
     * time.
     */
    private long heartBeatTimestamp = 0;
    private long lastHeartBeatCount;
    private BigDecimal lastHeartBeatEventTime = null;

    public ANTHeartRateDriver(int antDeviceNumber, Context context)
    {
        super(antDeviceNumber, context);
    }

    public int getHeartRate()
    {
        return heartRate;
    }

    /**
     * Hands over every beat timestamp collected since the previous call and empties the list.
     */
    public Long[] getAndResetRRIntervals()
    {
        synchronized (heartBeatTimeStamps)
        {
            // Copying and clearing happen under one lock, so no stamp added in between is lost.
            Long[] stamps = heartBeatTimeStamps.toArray(new Long[0]);
            heartBeatTimeStamps.clear();
            return stamps;
        }
    }

    @Override
    public void connect()
    {
        // Access is requested at most once while a handle is held; disconnect clears the handle.
        if(releaseHandle != null) return;
        releaseHandle = AntPlusHeartRatePcc.requestAccess(context, antDeviceNumber, 0,
                new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
            @Override
            public void onResultReceived(AntPlusHeartRatePcc result,
                                         RequestAccessResult resultCode,
                                         DeviceState initialDeviceState)
            {
                if(resultCode != RequestAccessResult.SUCCESS)
                {
                    Log.d(ThisApplication.appName, "ANT+ heart rate " + antDeviceNumber + ": "
                            + resultCode);
                    // A failed request leaves the driver DEAD, so isConnected stays false.
                    deviceState = DeviceState.DEAD;
                    return;
                }
                deviceState = initialDeviceState;
                // The data receiver is subscribed only after successful access.
                result.subscribeHeartRateDataEvent(heartRateDataReceiver);
            }
        }, deviceStateChangeReceiver);
    }

    private final AntPlusHeartRatePcc.IHeartRateDataReceiver heartRateDataReceiver =
            new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
        @Override
        public void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                       int computedHeartRate, long heartBeatCount,
                                       BigDecimal heartBeatEventTime,
                                       AntPlusHeartRatePcc.DataState dataState)
        {
            // Stored before the base check, so even a base packet updates the heart rate.
            heartRate = computedHeartRate;

            // The first values after subscribing only set the base for the beat count and time.
            boolean isBase = dataState == AntPlusHeartRatePcc.DataState.INITIAL_VALUE
                    || lastHeartBeatEventTime == null;
            // The deltas are taken before the base fields are overwritten, and the base always
            // moves to this packet.
            long beats = heartBeatCount - lastHeartBeatCount;
            BigDecimal previousEventTime = lastHeartBeatEventTime;
            lastHeartBeatCount = heartBeatCount;
            lastHeartBeatEventTime = heartBeatEventTime;
            // A packet without an event time adds no beats and leaves a null base, so the next
            // packet becomes a base.
            if(isBase || heartBeatEventTime == null) return;

            // Event times are in seconds. Beats missed between two events share the time evenly.
            double millis = heartBeatEventTime.subtract(previousEventTime).doubleValue() * 1000;
            // No new beat, a count going back, or a non-positive time gap adds no stamps.
            if(beats <= 0 || millis <= 0) return;
            // For example, 2 beats over 1.6 s give millis 1600 and an interval of 800 ms.
            long interval = Math.round(millis / beats);

            long now = System.currentTimeMillis();
            synchronized (heartBeatTimeStamps)
            {
                // Continuing that example with heartBeatTimestamp at 0, the first beat re-anchors
                // to now, giving stamps now+800 and now+1600; the second beat needs no re-anchor.
                for(long i = 0; i < beats; i++)
                {
                    // Beat stamps are chained by adding each interval to the previous stamp, as
                    // the BLE driver does; a chain more than 5000 ms behind is re-anchored to now.
                    if(now - heartBeatTimestamp > MAX_DURATION_OF_HEART_BEAT_TICKS)
                        heartBeatTimestamp = now;
                    heartBeatTimestamp += interval;
                    heartBeatTimeStamps.add(heartBeatTimestamp);
                }
            }
            Log.d(ThisApplication.appName, String.format("Received heart rate: %d", heartRate));
        }
    };
}

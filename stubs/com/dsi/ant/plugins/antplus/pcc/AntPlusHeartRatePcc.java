/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus), which talks to ANT+
 * sensors through the "ANT+ Plugins Service" app on a phone with an ANT radio. Only the members
 * the project calls. The devices in range are those a run adds to pccbase.AntRadio.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntRadio;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Client of an ANT+ heart rate strap.
 */
public class AntPlusHeartRatePcc extends AntPluginPcc
{
    /**
     * INITIAL_VALUE: the values already on air when the client subscribed; the beat count and time
     * do not mark a new beat. LIVE_DATA: a new beat.
     */
    public enum DataState
    {
        LIVE_DATA,
        INITIAL_VALUE
    }

    public interface IHeartRateDataReceiver
    {
        void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                int computedHeartRate, long heartBeatCount,
                                BigDecimal heartBeatEventTime, DataState dataState);
    }

    private IHeartRateDataReceiver heartRateDataReceiver;

    public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context,
            int antDeviceNumber, int searchProximityThreshold,
            IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver)
    {
        return AntRadio.requestAccess(new AntPlusHeartRatePcc(), antDeviceNumber,
                DeviceType.HEARTRATE, resultReceiver, stateReceiver);
    }

    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver)
    {
        heartRateDataReceiver = receiver;
        transmitCurrent();
    }

    @Override
    protected void transmit(AntRadio.Device d, boolean initial)
    {
        IHeartRateDataReceiver r = heartRateDataReceiver;
        if (r == null) return;
        int hr;
        long count;
        BigDecimal time;
        synchronized (d)
        {
            if (d.heartBeatEventTime == null) return;
            hr = d.computedHeartRate;
            count = d.heartBeatCount;
            time = d.heartBeatEventTime;
        }
        r.onNewHeartRateData(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class), hr,
                count, time, initial ? DataState.INITIAL_VALUE : DataState.LIVE_DATA);
    }
}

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
 * Client of an ANT+ bike cadence sensor, or of the cadence part of a combined speed and cadence
 * sensor (isSpdCadCombinedSensor).
 */
public class AntPlusBikeCadencePcc extends AntPluginPcc
{
    /**
     * timestampOfLastEvent: time of the last crank event in seconds; cumulativeRevolutions: crank
     * revolutions counted by the sensor.
     */
    public interface IRawCadenceDataReceiver
    {
        void onNewRawCadenceData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                 BigDecimal timestampOfLastEvent, long cumulativeRevolutions);
    }

    private IRawCadenceDataReceiver rawReceiver;

    public static PccReleaseHandle<AntPlusBikeCadencePcc> requestAccess(Context context,
            int antDeviceNumber, int searchProximityThreshold, boolean isSpdCadCombinedSensor,
            IPluginAccessResultReceiver<AntPlusBikeCadencePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver)
    {
        return AntRadio.requestAccess(new AntPlusBikeCadencePcc(), antDeviceNumber,
                isSpdCadCombinedSensor ? DeviceType.BIKE_SPDCAD : DeviceType.BIKE_CADENCE,
                resultReceiver, stateReceiver);
    }

    public void subscribeRawCadenceDataEvent(IRawCadenceDataReceiver receiver)
    {
        rawReceiver = receiver;
        transmitCurrent();
    }

    @Override
    protected void transmit(AntRadio.Device d, boolean initial)
    {
        IRawCadenceDataReceiver r = rawReceiver;
        if (r == null) return;
        long revolutions;
        BigDecimal time;
        synchronized (d)
        {
            if (d.crankEventTime == null) return;
            revolutions = d.cumulativeCrankRevolutions;
            time = d.crankEventTime;
        }
        r.onNewRawCadenceData(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class),
                time, revolutions);
    }
}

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
 * Client of an ANT+ bike speed sensor, or of the speed part of a combined speed and cadence
 * sensor (isSpdCadCombinedSensor).
 */
public class AntPlusBikeSpeedDistancePcc extends AntPluginPcc
{
    /**
     * timestampOfLastEvent: time of the last wheel event in seconds; cumulativeRevolutions: wheel
     * revolutions counted by the sensor.
     */
    public interface IRawSpeedAndDistanceDataReceiver
    {
        void onNewRawSpeedAndDistanceData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                          BigDecimal timestampOfLastEvent,
                                          long cumulativeRevolutions);
    }

    private IRawSpeedAndDistanceDataReceiver rawReceiver;

    public static PccReleaseHandle<AntPlusBikeSpeedDistancePcc> requestAccess(Context context,
            int antDeviceNumber, int searchProximityThreshold, boolean isSpdCadCombinedSensor,
            IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver)
    {
        return AntRadio.requestAccess(new AntPlusBikeSpeedDistancePcc(), antDeviceNumber,
                isSpdCadCombinedSensor ? DeviceType.BIKE_SPDCAD : DeviceType.BIKE_SPD,
                resultReceiver, stateReceiver);
    }

    public void subscribeRawSpeedAndDistanceDataEvent(IRawSpeedAndDistanceDataReceiver receiver)
    {
        rawReceiver = receiver;
        transmitCurrent();
    }

    @Override
    protected void transmit(AntRadio.Device d, boolean initial)
    {
        IRawSpeedAndDistanceDataReceiver r = rawReceiver;
        if (r == null) return;
        long revolutions;
        BigDecimal time;
        synchronized (d)
        {
            if (d.wheelEventTime == null) return;
            revolutions = d.cumulativeWheelRevolutions;
            time = d.wheelEventTime;
        }
        r.onNewRawSpeedAndDistanceData(System.currentTimeMillis(),
                EnumSet.noneOf(EventFlag.class), time, revolutions);
    }
}

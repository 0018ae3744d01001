/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). This class is not
 * part of that library: it is the stand-in's "radio", the ANT+ sensors in range. A run adds
 * devices with addDevice and makes them send readings (heartBeat, wheelTurns, crankTurns); the
 * plugin clients that have access to a device receive them, and MultiDeviceSearch finds the
 * devices.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AntRadio
{
    private static final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();

    /**
     * One sensor on air. The readings are cumulative, as an ANT+ sensor sends them: event times in
     * seconds and revolution or beat counts since the sensor was switched on.
     */
    public static class Device
    {
        public final DeviceType type;
        public final int antDeviceNumber;
        public final String displayName;

        public int computedHeartRate;
        public long heartBeatCount;
        public BigDecimal heartBeatEventTime;

        public long cumulativeWheelRevolutions;
        public BigDecimal wheelEventTime;

        public long cumulativeCrankRevolutions;
        public BigDecimal crankEventTime;

        final List<AntPluginPcc> clients = new CopyOnWriteArrayList<AntPluginPcc>();

        Device(DeviceType type, int antDeviceNumber, String displayName)
        {
            this.type = type;
            this.antDeviceNumber = antDeviceNumber;
            this.displayName = displayName;
        }

        /**
         * One heart beat rrMillis after the previous one, with the rate the strap computed.
         */
        public void heartBeat(int computedHeartRate, int rrMillis)
        {
            synchronized (this)
            {
                this.computedHeartRate = computedHeartRate;
                heartBeatCount++;
                heartBeatEventTime = add(heartBeatEventTime, rrMillis);
            }
            send();
        }

        /**
         * The wheel turned revolutions times in the last millis.
         */
        public void wheelTurns(int revolutions, int millis)
        {
            synchronized (this)
            {
                cumulativeWheelRevolutions += revolutions;
                wheelEventTime = add(wheelEventTime, millis);
            }
            send();
        }

        /**
         * The crank turned revolutions times in the last millis.
         */
        public void crankTurns(int revolutions, int millis)
        {
            synchronized (this)
            {
                cumulativeCrankRevolutions += revolutions;
                crankEventTime = add(crankEventTime, millis);
            }
            send();
        }

        private static BigDecimal add(BigDecimal seconds, int millis)
        {
            BigDecimal d = BigDecimal.valueOf(millis, 3);
            return seconds == null ? d : seconds.add(d);
        }

        private void send()
        {
            for (AntPluginPcc pcc : clients) pcc.transmit(this, false);
        }
    }

    public static synchronized Device addDevice(DeviceType type, int antDeviceNumber,
                                                String displayName)
    {
        Device d = new Device(type, antDeviceNumber, displayName);
        devices.put(antDeviceNumber, d);
        return d;
    }

    /**
     * Takes every device off the air; the clients that had access see it die.
     */
    public static void clear()
    {
        List<Device> gone;
        synchronized (AntRadio.class)
        {
            gone = new ArrayList<Device>(devices.values());
            devices.clear();
        }
        for (Device d : gone)
            for (AntPluginPcc pcc : d.clients)
            {
                AntPluginPcc.IDeviceStateChangeReceiver r = pcc.stateReceiver;
                release(pcc);
                if (r != null) r.onDeviceStateChange(DeviceState.DEAD);
            }
    }

    static synchronized List<Device> list()
    {
        return new ArrayList<Device>(devices.values());
    }

    /**
     * Grants pcc access to the device antDeviceNumber if that device is on the radio with the given
     * profile; the result is reported before this returns.
     */
    public static <T extends AntPluginPcc> PccReleaseHandle<T> requestAccess(T pcc,
            int antDeviceNumber, DeviceType type,
            AntPluginPcc.IPluginAccessResultReceiver<T> resultReceiver,
            AntPluginPcc.IDeviceStateChangeReceiver stateReceiver)
    {
        Device d;
        synchronized (AntRadio.class)
        {
            d = devices.get(antDeviceNumber);
        }
        if (d == null || d.type != type)
        {
            resultReceiver.onResultReceived(null, RequestAccessResult.SEARCH_TIMEOUT,
                    DeviceState.DEAD);
            return new PccReleaseHandle<T>(null);
        }
        pcc.device = d;
        pcc.stateReceiver = stateReceiver;
        d.clients.add(pcc);
        resultReceiver.onResultReceived(pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
        return new PccReleaseHandle<T>(pcc);
    }

    static void release(AntPluginPcc pcc)
    {
        Device d = pcc.device;
        if (d != null) d.clients.remove(pcc);
        pcc.device = null;
        pcc.stateReceiver = null;
    }
}

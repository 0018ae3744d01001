/*
 * Turns raw ANT+ crank events into a cadence in revolutions per minute. connect asks the plugin
 * for the cadence client of one device number and, once access succeeds, subscribes rawReceiver.
 * Each packet is then compared with the previous packet's event time and cumulative revolution
 * count. The newest cadence and the time of the last packet sit in volatile fields read by
 * getCadence and getSensorDataTimestamp, while the delta base fields are touched only by the
 * receiver.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;
import android.util.Log;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Crank cadence from the raw crank data of a cadence sensor (or of the cadence part of a combined
 * sensor), computed as BLECadenceAndSpeedDriver does.
 */
public class ANTCadenceDriver extends ANTDeviceTypeDriver
{
    /**
     * A cadence older than this falls to 0 when a packet brings no new one.
     */
    private static final long VALUES_LIFETIME_TICKS = 3000;
    /**
     * Gaps between crank events up to 32000/1024 s (the BLE limit) still give a cadence, so slow
     * pedalling is kept.
     */
    private static final double MAX_EVENT_GAP_SEC = 32000 / 1024.0;

    /**
     * Passed to requestAccess so the plugin opens the cadence part of a combined speed and cadence
     * sensor.
     */
    private final boolean isSpdCadCombinedSensor;

    private volatile double cadence;
    /**
     * Wall-clock ms of the last computed cadence; it starts at 0, so the first packet without a
     * cadence is already past the lifetime.
     */
    private long cadenceTimestamp;
    private volatile long sensorDataTimestamp;

    /**
     * Null until the first packet arrives; together with lastRevolutions it forms the base for the
     * next delta.
     */
    private BigDecimal lastEventTime = null;
    private long lastRevolutions;

    public ANTCadenceDriver(int antDeviceNumber, Context context, boolean isSpdCadCombinedSensor)
    {
        super(antDeviceNumber, context);
        this.isSpdCadCombinedSensor = isSpdCadCombinedSensor;
    }

    public long getSensorDataTimestamp() { return sensorDataTimestamp; }

    /**
     * Revolutions per minute.
     */
    public double getCadence() { return cadence; }

    @Override
    public void connect()
    {
        // Access is requested at most once while a handle is held; disconnect clears the handle so
        // connect can ask again.
        if(releaseHandle != null) return;
        releaseHandle = AntPlusBikeCadencePcc.requestAccess(context, antDeviceNumber, 0,
                isSpdCadCombinedSensor,
                new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeCadencePcc>() {
            @Override
            public void onResultReceived(AntPlusBikeCadencePcc result,
                                         RequestAccessResult resultCode,
                                         DeviceState initialDeviceState)
            {
                if(resultCode != RequestAccessResult.SUCCESS)
                {
                    Log.d(ThisApplication.appName, "ANT+ cadence " + antDeviceNumber + ": "
                            + resultCode);
                    // A failed request leaves the driver DEAD, so isConnected stays false.
                    deviceState = DeviceState.DEAD;
                    return;
                }
                deviceState = initialDeviceState;
                result.subscribeRawCadenceDataEvent(rawReceiver);
            }
        }, deviceStateChangeReceiver);
    }

    private final AntPlusBikeCadencePcc.IRawCadenceDataReceiver rawReceiver =
            new AntPlusBikeCadencePcc.IRawCadenceDataReceiver() {
        @Override
        public void onNewRawCadenceData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                        BigDecimal timestampOfLastEvent,
                                        long cumulativeRevolutions)
        {
            long currentTicks = System.currentTimeMillis();
            // -1 marks that this packet gives no new cadence.
            double cadenced = -1;

            // The first packet only sets the base for the deltas.
            if(lastEventTime != null)
            {
                double deltaT = timestampOfLastEvent.subtract(lastEventTime).doubleValue(); // s
                long deltaN = cumulativeRevolutions - lastRevolutions;
                // A count that goes back or jumps by more than 100 counts as no revolutions, which
                // gives 0 rpm if the time gap is valid.
                if(deltaN > 100 || deltaN < 0) deltaN = 0;

                // A zero gap means no new crank event since the last packet.
                if(deltaT > 0 && deltaT <= MAX_EVENT_GAP_SEC)
                {
                    // e.g. 3 revolutions in 2 s give 90 rpm
                    cadenced = deltaN * 60.0 / deltaT;
                    Log.d(ThisApplication.appName, String.format(
                            "Received cycle crank cadence: %f", cadenced));
                }
            }
            // The base moves on every packet, even one that gave no cadence, so the next delta
            // spans just one packet.
            lastEventTime = timestampOfLastEvent;
            lastRevolutions = cumulativeRevolutions;

            // For example, with the cadence last set at 10000 ms, a packet at 12000 without a new
            // cadence keeps it, and a packet at 13500 sets it to 0 because 3500 exceeds 3000.
            if(cadenced >= 0)
            {
                cadence = cadenced;
                cadenceTimestamp = currentTicks;
            }
            else if((currentTicks - cadenceTimestamp) > VALUES_LIFETIME_TICKS)
                cadence = 0;
            // Set on every packet, so it shows the sensor is still sending while the cadence is
            // held or zero.
            sensorDataTimestamp = currentTicks;
        }
    };
}

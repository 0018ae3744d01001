package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;
import android.util.Log;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Speed and distance from the raw wheel data of a speed sensor (or of the speed part of a combined
 * sensor) and the configured wheel circumference, computed as BLECadenceAndSpeedDriver does.
 */
public class ANTSpeedDriver extends ANTDeviceTypeDriver
{
    /**
     * A speed older than this falls to 0 when a packet brings no new one.
     */
    private static final long VALUES_LIFETIME_TICKS = 3000;
    /**
     * Gaps between wheel events over 5000/1024 s (the BLE limit) give no speed.
     */
    private static final double MAX_EVENT_GAP_SEC = 5000 / 1024.0;

    private final boolean isSpdCadCombinedSensor;

    private volatile double wheelSpeed;
    private long wheelSpeedTimestamp;
    private volatile double distanceRaw;
    private volatile long sensorDataTimestamp;

    private BigDecimal lastEventTime = null;
    private long lastRevolutions;
    private long totalWheelRevolutions = 0;

    public ANTSpeedDriver(int antDeviceNumber, Context context, boolean isSpdCadCombinedSensor)
    {
        super(antDeviceNumber, context);
        this.isSpdCadCombinedSensor = isSpdCadCombinedSensor;
    }

    public long getSensorDataTimestamp() { return sensorDataTimestamp; }

    /**
     * km/h
     */
    public double getWheelSpeed() { return wheelSpeed; }

    /**
     * Metres since the driver was created.
     */
    public double getDistanceRaw() { return distanceRaw; }

    @Override
    public void connect()
    {
        if(releaseHandle != null) return;
        releaseHandle = AntPlusBikeSpeedDistancePcc.requestAccess(context, antDeviceNumber, 0,
                isSpdCadCombinedSensor,
                new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc>() {
            @Override
            public void onResultReceived(AntPlusBikeSpeedDistancePcc result,
                                         RequestAccessResult resultCode,
                                         DeviceState initialDeviceState)
            {
                if(resultCode != RequestAccessResult.SUCCESS)
                {
                    Log.d(ThisApplication.appName, "ANT+ speed " + antDeviceNumber + ": "
                            + resultCode);
                    deviceState = DeviceState.DEAD;
                    return;
                }
                deviceState = initialDeviceState;
                result.subscribeRawSpeedAndDistanceDataEvent(rawReceiver);
            }
        }, deviceStateChangeReceiver);
    }

    private final AntPlusBikeSpeedDistancePcc.IRawSpeedAndDistanceDataReceiver rawReceiver =
            new AntPlusBikeSpeedDistancePcc.IRawSpeedAndDistanceDataReceiver() {
        @Override
        public void onNewRawSpeedAndDistanceData(long estTimestamp,
                                                 EnumSet<EventFlag> eventFlags,
                                                 BigDecimal timestampOfLastEvent,
                                                 long cumulativeRevolutions)
        {
            long currentTicks = System.currentTimeMillis();
            double wheelSpeedd = -1;

            // The first packet only sets the base for the deltas.
            if(lastEventTime != null)
            {
                double deltaT = timestampOfLastEvent.subtract(lastEventTime).doubleValue(); // s
                long deltaN = cumulativeRevolutions - lastRevolutions;
                // Counter jumps over 100 revolutions add nothing to the distance.
                if(deltaN > 100 || deltaN < 0) deltaN = 0;

                int wheelCircumference = RunGPSBase.getInstance().getConfiguration().
                        getWheelCircumference(); // mm
                totalWheelRevolutions += deltaN;
                // Cumulative metres, e.g. 500 revolutions at 2100 mm give 1050 m.
                if(totalWheelRevolutions > 0)
                    distanceRaw = (double) totalWheelRevolutions / 1000
                            * (double) wheelCircumference;

                // An unchanged event time yields no new speed.
                if(deltaT > 0 && deltaT <= MAX_EVENT_GAP_SEC)
                {
                    // mm per s converted to km/h
                    wheelSpeedd = deltaN * 0.0036 * (double) wheelCircumference / deltaT;
                    Log.d(ThisApplication.appName, String.format("Received cycle speed: %f",
                            wheelSpeedd));
                }
            }
            lastEventTime = timestampOfLastEvent;
            lastRevolutions = cumulativeRevolutions;

            if(wheelSpeedd >= 0)
            {
                wheelSpeed = wheelSpeedd;
                wheelSpeedTimestamp = currentTicks;
            }
            else if((currentTicks - wheelSpeedTimestamp) > VALUES_LIFETIME_TICKS)
                wheelSpeed = 0;
            sensorDataTimestamp = currentTicks;
        }
    };
}

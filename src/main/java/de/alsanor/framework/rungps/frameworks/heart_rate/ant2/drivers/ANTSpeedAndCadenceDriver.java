package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;

/**
 * A combined speed and cadence sensor: the plugin serves its speed part and its cadence part as
 * two clients on the same device number, read by a speed and a cadence driver.
 */
public class ANTSpeedAndCadenceDriver extends ANTDeviceTypeDriver
{
    private final ANTSpeedDriver speedDriver;
    private final ANTCadenceDriver cadenceDriver;

    public ANTSpeedAndCadenceDriver(int antDeviceNumber, Context context)
    {
        super(antDeviceNumber, context);
        speedDriver = new ANTSpeedDriver(antDeviceNumber, context, true);
        cadenceDriver = new ANTCadenceDriver(antDeviceNumber, context, true);
    }

    @Override
    public boolean isConnected()
    {
        return speedDriver.isConnected() && cadenceDriver.isConnected();
    }

    @Override
    public void connect()
    {
        speedDriver.connect();
        cadenceDriver.connect();
    }

    @Override
    public void disconnect()
    {
        speedDriver.disconnect();
        cadenceDriver.disconnect();
    }

    public long getCadenceSensorDataTimestamp() { return cadenceDriver.getSensorDataTimestamp(); }

    public long getSpeedSensorDataTimestamp() { return speedDriver.getSensorDataTimestamp(); }

    public double getCadence() { return cadenceDriver.getCadence(); }

    public double getWheelSpeed() { return speedDriver.getWheelSpeed(); }

    public double getDistanceRaw() { return speedDriver.getDistanceRaw(); }
}

package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;

import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;

/**
 * Maps a device type to the driver that reads that ANT+ profile.
 */
public class ANTDeviceDriverFactory {

    /**
     * Returns null for a type without a driver; ANT2DeviceController then reports the device as
     * not connected.
     */
    public static ANTDeviceTypeDriver build(ANT2SensorManager.ANTDeviceType deviceType,
                                            int antDeviceNumber, Context context)
    {
        switch(deviceType) {
            case heartRate:
                return new ANTHeartRateDriver(antDeviceNumber, context);
            case cadence:
                return new ANTCadenceDriver(antDeviceNumber, context, false);
            case speed:
                return new ANTSpeedDriver(antDeviceNumber, context, false);
            case speedAndCadence:
                return new ANTSpeedAndCadenceDriver(antDeviceNumber, context);
            default:
                return null;
        }
    }
}

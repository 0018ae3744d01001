/*
 * Picks the driver class for a device type: the three cycling types share one cadence-and-speed
 * driver that reads deviceType to hide the missing metric, and heartRate plus any unmatched value
 * fall through to the heart rate driver.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

public class BLEDeviceDriverFactory {

    public static BLEDeviceTypeDriver build(BLEDeviceController controller,
                                            BLESensorManager.BLEDeviceType deviceType)
    {
        switch(deviceType) {
            case speedAndCadence:
            case speed:
            case cadence:
                return new BLECadenceAndSpeedDriver(controller, deviceType);
            case runningSpeedAndCadence:
                return new BLERunningCadenceAndSpeedDriver(controller, deviceType);
            case oximeter:
                return new BLEOximeterDriver(controller, deviceType);

            case heartRate:
            default:
                return new BLEHeartRateDriver(controller, deviceType);
        }
    }
}

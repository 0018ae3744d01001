/*
 * Binds one stored ANT+ device descriptor to a driver. The factory builds the driver from the
 * descriptor's type and its address parsed as a decimal int. The controller then registers itself
 * on the descriptor, so other code reaches the driver through the descriptor. Connecting and
 * disconnecting are passed to the driver, while the battery and connected queries return 0 or
 * false when no driver was built.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2;

import android.content.Context;

import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTDeviceDriverFactory;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTDeviceTypeDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;

/**
 * Controller class for one ANT+ device
 *
 */
public class ANT2DeviceController {

    protected ANTDeviceDescriptor antDeviceDescriptor;
    protected ANTDeviceTypeDriver antDeviceTypeDriver;
    private int batteryLevel;

    public ANT2DeviceController(final ANTDeviceDescriptor antDeviceDescriptor, Context context) {
        this.antDeviceDescriptor = antDeviceDescriptor;

        // An address that is not a decimal integer makes Integer.parseInt throw, so construction
        // fails before the controller is registered.
        antDeviceTypeDriver = ANTDeviceDriverFactory.build(antDeviceDescriptor.getDeviceType(),
                Integer.parseInt(antDeviceDescriptor.getDeviceAddress()),
                context);

        // Replaces any controller previously registered on the same descriptor.
        antDeviceDescriptor.setAntDeviceController(this);
    }

    public boolean isConnected() {
    	 return antDeviceTypeDriver != null && antDeviceTypeDriver.isConnected();
    }

    public void connect() {
        antDeviceTypeDriver.connect();
    }

    public void disconnect() {
        antDeviceTypeDriver.disconnect();
    }

    public int getBatteryLevel() {
        if (antDeviceTypeDriver == null) return 0; 
        return antDeviceTypeDriver.getBatteryLevel();
    }

}

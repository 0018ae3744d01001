/*
 * Supplies the oximeter's broadcast action names and data-extra key by assigning, in the
 * constructor, the fields inherited from BluetoothLEActions.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class BluetoothLEOximeterActions extends BluetoothLEActions
{
    /**
     * Each value is the oximeter package name plus the action suffix, so these strings differ from
     * any action set built on another prefix; they must be assigned before a filter or receiver
     * reads them.
     */
    public BluetoothLEOximeterActions()
    {
        ACTION_GATT_CONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter" +
                ".ACTION_GATT_CONNECTED";
        ACTION_GATT_DISCONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter" +
                ".ACTION_GATT_DISCONNECTED";
        ACTION_GATT_SERVICES_DISCOVERED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble." +
                "oximeter.ACTION_GATT_SERVICES_DISCOVERED";
        ACTION_DATA_AVAILABLE = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter" +
                ".ACTION_DATA_AVAILABLE";
        EXTRA_DATA = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter" +
                ".EXTRA_DATA";
    }	
}

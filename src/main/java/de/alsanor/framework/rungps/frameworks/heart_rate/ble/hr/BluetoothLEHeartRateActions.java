/*
 * Supplies the heart-rate set of broadcast action and extra names by overwriting the inherited
 * fields in the constructor. Each name carries this package as a prefix, and the service and the
 * device control each build an instance, so both sides use the same strings.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class BluetoothLEHeartRateActions extends BluetoothLEActions {

    /**
     * Every instance gets identical values, so any two instances can be compared action by action.
     */
    public BluetoothLEHeartRateActions() {
        ACTION_GATT_CONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr."
                + "ACTION_GATT_CONNECTED";
        ACTION_GATT_DISCONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr."
                + "ACTION_GATT_DISCONNECTED";
        ACTION_GATT_SERVICES_DISCOVERED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr."
                + "ACTION_GATT_SERVICES_DISCOVERED";
        ACTION_DATA_AVAILABLE = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr."
                + "ACTION_DATA_AVAILABLE";
        EXTRA_DATA = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr."
                + "EXTRA_DATA";
    }
}

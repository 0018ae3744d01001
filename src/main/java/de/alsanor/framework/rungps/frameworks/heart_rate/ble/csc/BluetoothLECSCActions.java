/*
 * Gives the cycling speed and cadence code its own package-qualified names for its broadcast
 * actions and its data extra, by overwriting the inherited fields in the constructor.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class BluetoothLECSCActions extends BluetoothLEActions
{
	public BluetoothLECSCActions()
	{
		// Only the constructor sets these values, so the service and the receiver each need their
		// own instance to agree on the names.
		ACTION_GATT_CONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_CONNECTED";
		ACTION_GATT_DISCONNECTED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_DISCONNECTED";
		ACTION_GATT_SERVICES_DISCOVERED = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_SERVICES_DISCOVERED";
		ACTION_DATA_AVAILABLE = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_DATA_AVAILABLE";
		EXTRA_DATA = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.EXTRA_DATA";
	}
}

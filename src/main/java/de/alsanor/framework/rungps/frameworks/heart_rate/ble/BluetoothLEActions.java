/*
 * Groups five public strings for GATT connect, disconnect, service discovery and data-available
 * actions plus an extra-data key; they stay null here.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

public abstract class BluetoothLEActions
{
	public String ACTION_GATT_CONNECTED;
	public String ACTION_GATT_DISCONNECTED;
	public String ACTION_GATT_SERVICES_DISCOVERED;
	public String ACTION_DATA_AVAILABLE;
	public String EXTRA_DATA;
}

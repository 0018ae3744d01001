package de.alsanor.framework.rungps.frameworks.heart_rate.ble2;

/**
 * GATT attribute UUIDs used by the BLE path.
 */
public class BLEGattAttributes
{
    /**
     * Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it makes
     * the device send notifications.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG =
            "00002902-0000-1000-8000-00805f9b34fb";
}

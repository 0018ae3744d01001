/*
 * Base for per-type drivers: it holds the controller and device type, while subclasses set
 * characteristicUUID, batteryCharacteristic, batteryLevel and mRequiredServicesDiscovered as they
 * scan discovered services and decode incoming values through the two abstract methods.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

import java.util.List;
import java.util.UUID;

public abstract class BLEDeviceTypeDriver {

    protected boolean mRequiredServicesDiscovered = false;
    protected int batteryLevel;
    protected UUID characteristicUUID;
    private long lastCheckForBatteryLevel = 0;
    protected BluetoothGattCharacteristic batteryCharacteristic;

    protected BLEDeviceController bleDeviceController;
    protected BLESensorManager.BLEDeviceType deviceType;


    public BLEDeviceTypeDriver(BLEDeviceController bleDeviceController,
                               BLESensorManager.BLEDeviceType deviceType)
    {
        this.bleDeviceController = bleDeviceController;
        this.deviceType = deviceType;
    }

    /**
     * Returns the stored value at once; when a battery characteristic is known and over 60000
     * ticks have passed, it also requests a fresh read, whose result reaches batteryLevel only
     * through the subclass's evalData.
     */
    public int getBatteryLevel()
    {
        // re-read the battery level at most once a minute
        if(batteryCharacteristic != null &&
                Ticker.getTicks() - lastCheckForBatteryLevel > 60000) {
            bleDeviceController.readCharacteristic(batteryCharacteristic);
            bleDeviceController.setCharacteristicNotification(batteryCharacteristic, characteristicUUID, true);
            lastCheckForBatteryLevel = Ticker.getTicks();
        }
        return batteryLevel;
    }

    public abstract void findRelevantCharactersticAndSetNotification(List<BluetoothGattService>
                                                                             gattServices);

    public abstract void evalData(BluetoothGattCharacteristic characteristic);
}

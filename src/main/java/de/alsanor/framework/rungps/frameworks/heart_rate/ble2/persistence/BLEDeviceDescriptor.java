/*
 * Holds one stored BLE sensor: its type, address and name. It copies these to and from a user
 * profile's extended parameters under keys made of a prefix plus a slot index. A controller can be
 * attached at run time; it is not saved with the other fields, and the connection state is read
 * only through it.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence;

import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

public class BLEDeviceDescriptor {

    private BLEDeviceController bleDeviceController;
    /**
     * Starts as heartRate for descriptors built directly; loadFromUserProfile falls back to the
     * same type when no type is stored.
     */
    private BLESensorManager.BLEDeviceType deviceType = BLESensorManager.BLEDeviceType.heartRate;
    private String deviceAddress;
    private String deviceName;

    public BLESensorManager.BLEDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(BLESensorManager.BLEDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Each key is a prefix plus the slot index, so slot 2 reads "ble2DeviceType2". A missing
     * address or name comes back as "error". valueOf throws IllegalArgumentException if the stored
     * type text is not an enum constant name.
     */
    public void loadFromUserProfile(UserProfile up, int i) {
        deviceType = BLESensorManager.BLEDeviceType.valueOf(up.GetExtendedParameter(BLEDevicesDB.userProfileDeviceTypeKey + i,
                BLESensorManager.BLEDeviceType.heartRate.toString()));
        deviceAddress = up.GetExtendedParameter(BLEDevicesDB.userProfileDeviceAddressKey +i, "error");
        deviceName = up.GetExtendedParameter(BLEDevicesDB.userProfileDeviceNameKey + i, "error");
    }

    /**
     * Writes the same three keys as loadFromUserProfile, so the index must match the slot it will
     * later be loaded from.
     */
    public void saveInUserProfile(UserProfile up, int i) {
        up.SetExtendedParameter(BLEDevicesDB.userProfileDeviceTypeKey + i, deviceType.toString());
        up.SetExtendedParameter(BLEDevicesDB.userProfileDeviceAddressKey + i, deviceAddress);
        up.SetExtendedParameter(BLEDevicesDB.userProfileDeviceNameKey + i, deviceName);
    }

    public BLEDeviceController getBleDeviceController() {
        return bleDeviceController;
    }

    public void setBleDeviceController(BLEDeviceController bleDeviceController) {
        this.bleDeviceController = bleDeviceController;
    }

    /**
     * False when no controller is attached, so descriptors that were only loaded report not
     * connected.
     */
    public boolean isConnected() {
        return bleDeviceController != null && bleDeviceController.isConnected();
    }

}

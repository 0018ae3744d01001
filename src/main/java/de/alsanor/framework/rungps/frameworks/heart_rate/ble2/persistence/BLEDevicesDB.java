/*
 * Keeps the known BLE sensors in memory and mirrors them into the app-wide user profile. The
 * profile holds a count under one key plus three keys per slot, which each descriptor writes. load
 * replaces the list from the profile, while add and remove change the list and then save all of
 * it. A device is identified by address and type together, so one address may be stored once per
 * type. All list access is synchronized on the list itself.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;

import java.util.LinkedList;
import java.util.List;

public class BLEDevicesDB {

    private List<BLEDeviceDescriptor> devices = new LinkedList<>();

    /**
     * Prefixes for the per-slot keys; the descriptor appends the slot index. Changing any of these
     * texts leaves entries already stored under the old key unread.
     */
    static final String userProfileDeviceTypeKey = "ble2DeviceType";
    static final String userProfileDeviceAddressKey = "ble2DevicAddress";
    static final String userProfileDeviceNameKey = "ble2DeviceName";
    static final String userProfileNumberOfSensorsKey = "ble2NumberOfSensors";

    public void load() {
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        // With no stored count this reads 0, giving an empty list.
        int n = up.GetExtendedParameterAsInt(userProfileNumberOfSensorsKey, 0);
        synchronized (devices) {
            // Cleared first so that calling load again does not duplicate entries.
            devices.clear();
            for (int i = 0; i < n; i++) {
                BLEDeviceDescriptor device = new BLEDeviceDescriptor();
                device.loadFromUserProfile(up, i);
                devices.add(device);
            }
        }
    }

    public void save() {
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        synchronized (devices) {
            // The count is written first. If the list shrinks from 3 to 2, the keys of slot 2 stay
            // in the profile, but load reads only slots 0 and 1.
            up.SetExtendedParameter(BLEDevicesDB.userProfileNumberOfSensorsKey, String.valueOf(devices.size()));
            int i = 0;
            for (BLEDeviceDescriptor bddl : devices) {
                bddl.saveInUserProfile(up, i++);
            }
        }
    }

    public BLEDeviceDescriptor add(BLESensorManager.BLEDeviceType deviceType, String deviceName, String deviceAddress) {
        // A known address-and-type pair returns the stored descriptor unchanged, without updating
        // its name, and nothing is saved.
        BLEDeviceDescriptor existingDeviceDescriptor = getDescriptor(deviceAddress, deviceType);
        if(existingDeviceDescriptor != null)
            return existingDeviceDescriptor;
        BLEDeviceDescriptor newDeviceDescriptor = new BLEDeviceDescriptor();
        newDeviceDescriptor.setDeviceAddress(deviceAddress);
        newDeviceDescriptor.setDeviceName(deviceName);
        newDeviceDescriptor.setDeviceType(deviceType);
        synchronized (devices) {
            devices.add(newDeviceDescriptor);
        }
        save();
        return newDeviceDescriptor;
    }

    public void remove(BLEDeviceDescriptor bleDeviceDescriptor) {
        String dad = bleDeviceDescriptor.getDeviceAddress();
        BLESensorManager.BLEDeviceType dt = bleDeviceDescriptor.getDeviceType();
        synchronized (devices) {
            for (BLEDeviceDescriptor bddl : devices) {
                // Matches by address and type rather than by identity, so any descriptor with the
                // same key removes the stored one. The break is needed because changing a
                // LinkedList and then continuing the for-each loop would throw
                // ConcurrentModificationException.
                if(bddl.getDeviceAddress().equals(dad) && bddl.getDeviceType() == dt) {
                    devices.remove(bddl);
                    break;
                }
            }
        }
        // Saves even when nothing matched.
        save();
    }

    public BLEDeviceDescriptor getDescriptor(String deviceAddress, BLESensorManager.BLEDeviceType deviceType) {
        synchronized (devices) {
            for (BLEDeviceDescriptor bddl : devices) {
                if(bddl.getDeviceAddress().equals(deviceAddress) && bddl.getDeviceType() == deviceType) {
                    return bddl;
                }
            }
        }
        return null;
    }

    public BLEDeviceDescriptor[] listDevices() {
        synchronized (devices) {
            // Returns a snapshot array so callers can iterate without holding the lock. The
            // descriptor objects in it are the same ones held in the list.
            return devices.toArray(new BLEDeviceDescriptor[0]);
        }
    }

    /**
     * Stores the caller's own object. If the address-and-type pair is already known, the call
     * returns without any change or save.
     */
    public void add(BLEDeviceDescriptor d) {
        if(getDescriptor(d.getDeviceAddress(), d.getDeviceType()) != null)
            return;
        synchronized (devices) {
            devices.add(d);
        }
        save();
    }

}

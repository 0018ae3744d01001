/*
 * Base state for one BLE sensor connection: the service reference, battery characteristic and
 * level, name, address and status flags. isConnected is true only when a service is set, the link
 * is up and the required services were discovered, so a connected link without discovery still
 * counts as not connected.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class DeviceControl
{
	protected BluetoothLEService mBluetoothLeService;
    protected BluetoothGattCharacteristic batteryCharacteristic;
    protected String mDeviceName;
    protected String mDeviceAddress;
    protected int batteryLevel;
    
    protected boolean mConnected = false;
    protected boolean mRequiredServicesDiscovered = false;
    
    protected long lastCheckForBatteryLevel = 0;
    
    public DeviceControl ()
    {
    }
    
    public String getDeviceName ()
    {
    	return mDeviceName;
    }
    
    public boolean isConnected ()
    {
    	return mBluetoothLeService != null && mConnected 
    			&& mRequiredServicesDiscovered;
    }
}

/*
 * Holds one remembered ANT+ sensor: its type, address, name and an optional live controller.
 * loadFromUserProfile and saveInUserProfile move the three stored fields through profile extended
 * parameters. Each key is an ANTDevicesDB key prefix with the slot index appended, so a descriptor
 * saved at index n must be read back from index n. The controller is never written to the profile,
 * and isConnected depends only on it.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence;

import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2DeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;

public class ANTDeviceDescriptor 
{
    /**
     * Starts as heartRate so a descriptor built without setDeviceType still has a type.
     */
    private ANT2SensorManager.ANTDeviceType deviceType 
    	 	= ANT2SensorManager.ANTDeviceType.heartRate;
    private String deviceAddress;
    private String deviceName;
    private ANT2DeviceController antDeviceController;
    
    public ANTDeviceDescriptor () 
    {        
    }

    /**
	 * @return the deviceType
	 */
	public ANT2SensorManager.ANTDeviceType getDeviceType() 
	{
		return deviceType;
	}


	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(ANT2SensorManager.ANTDeviceType deviceType) 
	{
		this.deviceType = deviceType;
	}


	/**
	 * @return the deviceAddress
	 */
	public String getDeviceAddress() 
	{
		return deviceAddress;
	}


	/**
	 * @param deviceAddress the deviceAddress to set
	 */
	public void setDeviceAddress(String deviceAddress) 
	{
		this.deviceAddress = deviceAddress;
	}


	/**
	 * @return the deviceName
	 */
	public String getDeviceName() 
	{
		return deviceName;
	}


	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) 
	{
		this.deviceName = deviceName;
	}

    
	public void loadFromUserProfile (UserProfile userProfile, int index)
    {
        // Reads key prefix plus index, e.g. index 2 reads ant2DeviceType2, with heartRate's name
        // as the fallback; valueOf throws IllegalArgumentException if the stored text names no
        // ANTDeviceType constant.
        deviceType = ANT2SensorManager.ANTDeviceType.valueOf(userProfile.
        	GetExtendedParameter(
        	ANTDevicesDB.userProfileDeviceTypeKey + index,
        	ANT2SensorManager.ANTDeviceType.heartRate.toString()));
        
        // Address and name both use "error" as their fallback value.
        deviceAddress = userProfile.GetExtendedParameter
        				(ANTDevicesDB.userProfileDeviceAddressKey + index, "error");
        deviceName = userProfile.GetExtendedParameter
        				(ANTDevicesDB.userProfileDeviceNameKey + index, "error");
    }

    public void saveInUserProfile (UserProfile userProfile, int index)
    {
    	// Writes the same indexed keys that loadFromUserProfile reads, e.g. index 0 writes
    	// ant2DeviceType0, ant2DevicAddress0 and ant2DeviceName0.
    	userProfile.SetExtendedParameter(ANTDevicesDB.userProfileDeviceTypeKey
    			+ index, deviceType.toString ());
        userProfile.SetExtendedParameter(ANTDevicesDB.userProfileDeviceAddressKey
        		+ index, deviceAddress);
        userProfile.SetExtendedParameter(ANTDevicesDB.userProfileDeviceNameKey
        		+ index, deviceName);
    }
    
    public ANT2DeviceController getAntDeviceController() {
		return antDeviceController;
	}

	public void setAntDeviceController(ANT2DeviceController antDeviceController) {
		this.antDeviceController = antDeviceController;
	}

	/**
	 * False whenever no controller is attached, e.g. right after loadFromUserProfile.
	 */
	public boolean isConnected ()
    {
    	return antDeviceController != null 
    	&& antDeviceController.isConnected();
    }
}

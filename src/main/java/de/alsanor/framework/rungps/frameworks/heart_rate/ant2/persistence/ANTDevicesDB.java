/*
 * Keeps an in-memory list of ANT device descriptors and mirrors it into the current user profile
 * as a count key plus one indexed key group per descriptor. load rebuilds the list from the
 * profile, and save writes the count and then each descriptor at its list position. Both add
 * methods and remove change the list and then call save at once. The address acts as identity:
 * adding skips an address already present, and lookup and removal match the first equal address.
 * Each access to the list locks on the list itself.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;

import java.util.LinkedList;
import java.util.List;

/** Stores the known ANT+ sensors in the user profile */
public class ANTDevicesDB 
{
    static final String 
    	userProfileNumberOfSensorsKey = "ant2NumberOfSensors";
    
    static final String 
		userProfileDeviceTypeKey = "ant2DeviceType";
    
    /**
     * The key text is spelled as stored; changing it would stop load from finding addresses saved
     * under this spelling.
     */
    static final String 
		userProfileDeviceAddressKey = "ant2DevicAddress";
    
    static final String 
		userProfileDeviceNameKey = "ant2DeviceName";
    
    private List<ANTDeviceDescriptor> devices 
    	= new LinkedList<ANTDeviceDescriptor>();

    public ANTDevicesDB() {
    
    }
    
    public void load() 
    {
        UserProfile profile = RunGPSBase.getInstance().getUserProfile();
        // A fallback of 0 gives an empty list when no count has been stored yet.
        int numberOfSensors = profile.GetExtendedParameterAsInt(
        		userProfileNumberOfSensorsKey, 0);
        
        synchronized (devices)
        {
	        // Clearing first means a repeated load replaces the list instead of appending
	        // duplicates.
	        devices.clear();
	        for (int i = 0; i < numberOfSensors; i++)
	        {
	            ANTDeviceDescriptor deviceDescriptor = new ANTDeviceDescriptor();
	            deviceDescriptor.loadFromUserProfile(profile, i);
	            devices.add(deviceDescriptor);
	        }
        }
    }

    public void save() 
    {
        UserProfile profile = RunGPSBase.getInstance().getUserProfile();
        synchronized (devices)
        {
	        // Keys beyond the new count are not deleted: after saving 3 devices and removing one,
	        // the count becomes 2 and the index-2 keys remain, but load reads only indexes 0 and
	        // 1.
	        profile.SetExtendedParameter(userProfileNumberOfSensorsKey, 
	        	String.valueOf(devices.size()));
	        int i = 0;
	        for (ANTDeviceDescriptor deviceDescriptor : devices)
	        {
	            deviceDescriptor.saveInUserProfile(profile, i++);
	        }
        }
    }

    public ANTDeviceDescriptor add (ANT2SensorManager.ANTDeviceType type, 
    		String name, String address)
    {
        // A known address returns the existing descriptor unchanged, ignoring the given name and
        // type, and nothing is saved.
        ANTDeviceDescriptor deviceDescriptor = getDescriptor(address);
        if (deviceDescriptor != null) return deviceDescriptor;
        deviceDescriptor = new ANTDeviceDescriptor();
        deviceDescriptor.setDeviceAddress(address);
        deviceDescriptor.setDeviceName(name);
        deviceDescriptor.setDeviceType(type);
        
        synchronized (devices)
        {
        	devices.add(deviceDescriptor);
        }
        save ();
        
        return deviceDescriptor;
    }

    public void remove(String deviceAddress)
    {
    	synchronized (devices)
        {
	    	// Removing during the for-each and breaking at once avoids advancing the iterator
	    	// after the change, so only the first match is removed; save runs even when nothing
	    	// matched.
	    	for (ANTDeviceDescriptor d : devices)
	    	{
	    		if (d.getDeviceAddress().equals(deviceAddress))
	    		{
	    			devices.remove(d);
	    			break;
	    		}
	    	}
        }
        save();
    }

    public ANTDeviceDescriptor getDescriptor (String deviceAddress)
    {
    	synchronized (devices)
        {
    		for (ANTDeviceDescriptor d : devices)
    		{
    			// Calls equals on each stored address, so stored descriptors need non-null
    			// addresses; a null argument matches none and yields null.
    			if (d.getDeviceAddress().equals(deviceAddress)) return d;
    		}
    	}
    	return null;
    }
    
    public ANTDeviceDescriptor [] listDevices ()
    {
    	synchronized (devices)
        {
    		// Returns a new array, so callers can iterate it without holding the lock.
    		return devices.toArray(new ANTDeviceDescriptor[0]);
        }
    }
    
    public void add (ANTDeviceDescriptor desc)
    {
    	// Same duplicate rule as the other add, but the given object itself is stored and kept.
    	if (getDescriptor (desc.getDeviceAddress()) != null) return;
    	synchronized (devices)
        {
        	devices.add(desc);
        }
        save ();
    }
    
}

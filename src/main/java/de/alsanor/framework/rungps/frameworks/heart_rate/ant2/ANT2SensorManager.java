/*
 * Manages stored ANT+ sensors through ANTDevicesDB. It loads the store, starts scans, and connects
 * each stored device by giving it a new controller. It also answers queries about which stored
 * devices of given types are connected, in store order. setContext must run before scanning or
 * connecting, because both use the static context. Adding or removing a device disconnects all
 * devices, changes and reloads the store, and reconnects only if something was connected before.
 * Connection state is always read through each descriptor's isConnected.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2;

import android.content.Context;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTDeviceTypeDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDevicesDB;
import de.alsanor.framework.rungps.guiuv.UVGui;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ANT2SensorManager
{
    /**
     * The context is shared by all instances and passed to searchers and device controllers.
     */
    protected static Context context;
    protected ANTDevicesDB antDevicesDB;
    private boolean shouldBeConnected = false;

	public enum ANTDeviceType
	{
		heartRate,
		cadence,
		speedAndCadence,
		speed;
	}
	
	public static void checkANTSupportAndShowMessage() {
	}

    public static void setContext(Context context) {
        ANT2SensorManager.context = context;
    }

    protected static Context getContext() {
        return context;
    }

	public ANT2SensorManager()
	{
        antDevicesDB = new ANTDevicesDB();
	}
	
	public void init()
	{
        antDevicesDB.load();
	}

    public void  scanForDevices(String uvControllerCommand)
    {
        ANT2DeviceSearcher deviceSearcher  = new ANT2DeviceSearcher(getContext(), antDevicesDB);
        deviceSearcher.scanForLeDevices(uvControllerCommand);
    }
	
	public ANTDeviceDescriptor[] listOfDevices() 
	{
		return antDevicesDB.listDevices();
	}

	/**
	 * Starts a connection for every stored device, then blocks for at most 20 checks one second
	 * apart. It stops early once any device reports connected or shutdown is requested. Interrupts
	 * are ignored.
	 */
	public void connectDevices()
	{
		ANTDeviceDescriptor[] devices = antDevicesDB.listDevices();
		for(ANTDeviceDescriptor dev : devices)
		    connectDevice(dev, false);
		shouldBeConnected = true;
		
		int maxRetry = 20; 
		while(maxRetry-->0 && !ThisApplication.shutdownRequested && (!isConnected()))
		{
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e){/* Empty */}
		}
	}
	
	/**
	 * Builds a new controller, which registers itself on the descriptor, and posts the connect
	 * call to the UI thread. With block set, it polls this one device for up to 20 s.
	 */
	private void connectDevice(ANTDeviceDescriptor dev, boolean block)
	{
        Log.d(ThisApplication.appName, "Connecting " + dev.getDeviceName());
        final ANT2DeviceController dc = new ANT2DeviceController(dev, getContext());

        UVGui.GetInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dc.connect();
			}
        });

		if(block) 
		{
			int maxRetry = 20; 
			while(maxRetry-->0 && !ThisApplication.shutdownRequested && (!dc.isConnected()))
			{
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e){/* Empty */}
			}
		}
	}

	/**
	 * True as soon as one stored device reports connected; false for an empty store.
	 */
	public boolean isConnected() {
        boolean connected = false;
        ANTDeviceDescriptor[] devices = antDevicesDB.listDevices();
        for (ANTDeviceDescriptor dev : devices) {
        	if (dev.isConnected()) {
        		connected = true;
        		break;
        	}
        }
        return connected;
    }
	
	/**
	 * True if any stored device of one of the given types is connected. With no types passed,
	 * nothing matches and the result is false.
	 */
	public boolean hasConnectedType(ANTDeviceType... type) 
	{
        boolean connected = false;
        
        List<ANTDeviceType> typeList = Arrays.asList(type);
        ANTDeviceDescriptor[] devices = antDevicesDB.listDevices();
		for(ANTDeviceDescriptor dev : devices)
		{
		    if (!typeList.contains(dev.getDeviceType())) continue;
		    if (dev.isConnected())
	        {
	            connected = true;
	            break;
	        }
		}

        return connected;
    }
	
	/**
	 * Collects the drivers of connected devices of the given types. The cast is unchecked, so a T
	 * that does not match the driver class fails only where the element is used.
	 */
	public <T extends ANTDeviceTypeDriver> List<T> getConnectedDeviceTypeDriversForType(ANTDeviceType... type) 
	{
	    List<T> result = new LinkedList<T>();

		List<ANTDeviceType> typeList = Arrays.asList(type);
		ANTDeviceDescriptor[] devices = antDevicesDB.listDevices();
		for(ANTDeviceDescriptor dev : devices) {
            if (!typeList.contains(dev.getDeviceType())) continue;

            if (dev.isConnected()) {
                @SuppressWarnings("unchecked")
                T antDeviceTypeDriver = (T) dev.getAntDeviceController().antDeviceTypeDriver;
                result.add(antDeviceTypeDriver);
            }
        }

        return result;
    }
	
	/**
	 * idx counts only connected matches, in store order. For example, idx 1 with a single match
	 * returns null.
	 */
	public <T extends ANTDeviceTypeDriver> T getConnectedDeviceTypeDriverOfType(int idx, ANTDeviceType... type) {
	    List<T> devices = getConnectedDeviceTypeDriversForType(type);
        if (devices.size() > idx)
            return devices.get(idx);
        return null;
    }

    public List<ANTDeviceDescriptor> getConnectedDeviceDescriptorsForType(ANTDeviceType... type)
	{
		List<ANTDeviceDescriptor> devices = new LinkedList<ANTDeviceDescriptor>();

		List<ANTDeviceType> typeList = Arrays.asList(type);
		ANTDeviceDescriptor[] ds = antDevicesDB.listDevices();
		for(ANTDeviceDescriptor dev : ds)
		{
			if (!typeList.contains(dev.getDeviceType())) continue;

			if (dev.isConnected())
			{
				devices.add(dev);
			}
		}

		return devices;
	}

    /**
     * idx counts connected matching descriptors in store order; an out-of-range index returns
     * null.
     */
    public ANTDeviceDescriptor getConnectedDeviceDescriptorOfType(int idx, ANTDeviceType... type) {
        List<ANTDeviceDescriptor> devices = getConnectedDeviceDescriptorsForType(type);
        if (devices.size() > idx)
            return devices.get(idx);
        return null;
    }

    /**
     * Connection state is captured before disconnecting, because the disconnect would otherwise
     * hide it.
     */
    public void addDevice(ANTDeviceDescriptor dev)
	{
		boolean wasConnected = isConnected();

		disconnect();
		antDevicesDB.add(dev);
		// The store is reloaded so later listings reflect the change. Reconnecting then creates
		// fresh controllers for every device.
		antDevicesDB.load();
		
		if(wasConnected) connectDevices();
	}
	
	public void removeDevice(ANTDeviceDescriptor dev)
	{
		boolean wasConnected = isConnected();
		
		disconnect();
		antDevicesDB.remove(dev.getDeviceAddress());
		antDevicesDB.load();
		
		if(wasConnected) connectDevices();
	}
	
	
	/**
	 * Descriptors that never got a controller are only logged and skipped.
	 */
	public void disconnect()
	{
		shouldBeConnected = false;
		ANTDeviceDescriptor[] devices = antDevicesDB.listDevices();
		for(ANTDeviceDescriptor dev : devices)
		{
            Log.d(ThisApplication.appName, "Disconnecting " + dev.getDeviceName());
            ANT2DeviceController dc = dev.getAntDeviceController();
            if(dc!=null) dc.disconnect();
		}
	}
	
	public void shutdown()
	{
	}
	

	public double getBikeCadence()
	{
		return 0;
	}
	public long getBikeCadenceTimestamp()
	{
		return 0;
	}
	
	public int getHeartRate()
	{
		return 0;
	}
	
}

/*
 * Shows whether the speed/cadence sensor is connected as one of two translated texts, and titles
 * itself with the connected sensor's name when one can be found.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBCSCState extends InfoButtonData
{
	public IBCSCState()
	{
		super("cscState", 850);		
	}
	
	public String GetValue()
	{
		boolean connected = RunGPSBase.getInstance().GetHeartRateProvider().cscIsConnected();
		return connected ? Trans.t(851) : Trans.t(402);
	}	
	
	public String GetTitle()
	{
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		
		String foundDeviceName = null;
		
		// use the name of a connected BLE speed/cadence sensor if available
		
		if(hrp.isBLEHRM())
			foundDeviceName = hrp.getNameOfFirstConnectedBLESensorOfType(
					BLESensorManager.BLEDeviceType.cadence,
					BLESensorManager.BLEDeviceType.speed,
					BLESensorManager.BLEDeviceType.speedAndCadence);
	
		
		// The name lookup only runs for a BLE heart rate setup; with no match or no BLE, the title
		// falls back to the unmodified title from the base class.
		if(foundDeviceName == null) 
			foundDeviceName = super.GetOrigTitle();
		
		return foundDeviceName;
	}
}

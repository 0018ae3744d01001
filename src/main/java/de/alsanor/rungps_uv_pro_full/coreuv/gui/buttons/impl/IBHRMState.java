/*
 * Shows whether the heart-rate sensor is connected, as translated text, and titles the button with
 * the connected BLE sensor's name when one can be found.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBHRMState extends InfoButtonData
{
	public IBHRMState() {
		super("hrmState", 849);
	}

	/**
	 * The connection flag selects which of two translation ids is passed to Trans.t.
	 */
	@Override
	public String GetValue() 
	{
		return Trans.t(RunGPSBase.getInstance().GetHeartRateProvider()
				.hrmIsConnected()? 851 : 402) ;
	}

	/**
	 * Falls back to the original title when no sensor name is available.
	 */
	@Override
	public String GetTitle() 
	{
		HeartRateProvider hrProv = RunGPSBase.getInstance().GetHeartRateProvider();
		String sensorName = null;
		// The name lookup is made only for a BLE heart-rate monitor, so for other kinds sensorName
		// stays null.
		if(hrProv.isBLEHRM())
			sensorName = hrProv.getNameOfFirstConnectedBLESensorOfType(BLESensorManager.BLEDeviceType.heartRate);
		// A BLE monitor whose lookup also returns null ends up here too.
		if(sensorName == null) return GetOrigTitle();
		return sensorName;
	}
}

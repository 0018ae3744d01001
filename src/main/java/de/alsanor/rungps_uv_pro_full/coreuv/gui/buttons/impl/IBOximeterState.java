/*
 * Shows the oximeter connection state as one of two translated texts. The title is the name of the
 * first connected BLE oximeter when one is found, and the button's original title otherwise.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBOximeterState extends InfoButtonData
{
	public IBOximeterState()
	{
		super("oximeterState", 864);
	}

	@Override
	public String GetValue()
	{
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		// The translation key is chosen by oximeterIsConnected(), so the value switches between
		// two fixed translated strings.
		return Trans.t(hrp.oximeterIsConnected() ? 851 : 402); 
	}

	@Override
	public String GetTitle()
	{
		String hrsName = null;
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		// The sensor name is only looked up when the provider reports a BLE heart rate monitor;
		// otherwise hrsName stays null.
		if (hrp.isBLEHRM()) hrsName = hrp.getNameOfFirstConnectedBLESensorOfType(BLESensorManager.BLEDeviceType.oximeter);
		// A null name, whether from a non-BLE provider or from no matching sensor, falls back to
		// GetOrigTitle().
		return hrsName == null ? GetOrigTitle() : hrsName; 
	}
}

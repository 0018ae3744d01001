/*
 * Shows the CSC connection state of the heart-rate provider as one of two translated strings, and
 * titles the button after a connected sensor when one is found.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBCSCState extends InfoButtonData {
	public IBCSCState() {
		super("cscState", 850);
	}

	@Override
	public String GetValue() {
		return Trans
				.t(RunGPSBase.getInstance().GetHeartRateProvider()
						.cscIsConnected() ? 851 : 402);
	}

	@Override
	public String GetTitle() {
		HeartRateProvider heartRateProvider = RunGPSBase.getInstance()
				.GetHeartRateProvider();
		String sensorName = null;
		// The lookup runs only when isBLEHRM is true; the first connected sensor of any of the
		// four listed types supplies the name.
		if (heartRateProvider.isBLEHRM())
			sensorName = heartRateProvider.getNameOfFirstConnectedBLESensorOfType(
					BLESensorManager.BLEDeviceType.cadence,
					BLESensorManager.BLEDeviceType.speed,
					BLESensorManager.BLEDeviceType.speedAndCadence,
					BLESensorManager.BLEDeviceType.runningSpeedAndCadence);
		// A null name, from no match or from a provider that is not BLE, falls back to the
		// original title.
		return sensorName == null ? GetOrigTitle() : sensorName;
	}

}

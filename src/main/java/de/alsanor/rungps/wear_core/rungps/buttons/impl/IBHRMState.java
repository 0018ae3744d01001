/*
 * Shows whether the heart rate monitor is connected, as one of two translated texts. When a
 * connected sensor's name is known, the button is titled with that name.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBHRMState extends InfoButtonData {

    public IBHRMState() {
        super("hrmState", 849);
    }

    @Override
    public String GetValue() {
        boolean connected = RunGPSBase.getInstance().GetHeartRateProvider().hrmIsConnected();
        return connected ? Trans.t(851) : Trans.t(402);
    }

    public String GetTitle() {
        HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
        String deviceTitle = null;
        // Only BLE monitors are asked for a name, and the name used is that of the first connected
        // heart rate sensor.
        if (hrp.isBLEHRM())
            deviceTitle = hrp.getNameOfFirstConnectedBLESensorOfType(BLESensorManager.BLEDeviceType.heartRate);
        // A null name, or a monitor that is not BLE, falls back to the title from the base class.
        if (deviceTitle == null)
            deviceTitle = GetOrigTitle();
        return deviceTitle;
    }
}

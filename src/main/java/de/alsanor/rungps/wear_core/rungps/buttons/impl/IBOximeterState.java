/*
 * Shows whether an oximeter is connected and titles the button with the connected sensor's name
 * when one is found. GetValue picks one of two Trans.t texts from the connection flag. GetTitle
 * asks for a sensor name only when the provider reports BLE.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class IBOximeterState extends InfoButtonData {
    public IBOximeterState() {
        super("oximeterState", 864);
    }

     @Override
    public String GetValue() {
        boolean connected = RunGPSBase
            .getInstance()
            .GetHeartRateProvider()
            .oximeterIsConnected();
        return connected ? Trans.t(851)
            : Trans.t(402);
    }

    @Override
    public String GetTitle() {
        HeartRateProvider hrp = RunGPSBase.getInstance()
            .GetHeartRateProvider();

        String deviceTitle = null;
        if (hrp.isBLEHRM())
            deviceTitle = hrp.getNameOfFirstConnectedBLESensorOfType(
                BLESensorManager.BLEDeviceType.oximeter);

        // The default title is used both when the provider is not BLE and when no connected
        // oximeter name came back.
        if (deviceTitle == null) deviceTitle = GetOrigTitle();

        return deviceTitle;
    }
}

package de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

/**
 * Base class for the per-profile drivers. A driver asks the ANT+ plugin for access to one device
 * number and counts as connected while the plugin reports that device as tracked.
 */
public abstract class ANTDeviceTypeDriver {

    protected int antDeviceNumber;
    protected Context context;
    protected volatile DeviceState deviceState = DeviceState.DEAD;
    protected PccReleaseHandle<?> releaseHandle;

    public ANTDeviceTypeDriver(int antDeviceNumber, Context context)
    {
        this.antDeviceNumber = antDeviceNumber;
        this.context = context;
    }

    public boolean isConnected()
    {
        return deviceState == DeviceState.TRACKING;
    }

    /**
     * Requests access; the outcome arrives through the plugin's result receiver, so isConnected
     * may still be false when this returns.
     */
    public abstract void connect();

    public void disconnect()
    {
        if(releaseHandle != null) releaseHandle.close();
        releaseHandle = null;
        deviceState = DeviceState.DEAD;
    }

    /**
     * The ANT+ profiles used here report no battery percentage, so this is always -1, which the
     * heart rate provider ignores (it keeps the last stored level).
     */
    public int getBatteryLevel()
    {
        return -1;
    }

    /**
     * Follows the device state the plugin reports; a device that goes out of range becomes DEAD.
     */
    protected final AntPluginPcc.IDeviceStateChangeReceiver deviceStateChangeReceiver =
            new AntPluginPcc.IDeviceStateChangeReceiver() {
        @Override
        public void onDeviceStateChange(DeviceState newDeviceState)
        {
            deviceState = newDeviceState;
        }
    };
}

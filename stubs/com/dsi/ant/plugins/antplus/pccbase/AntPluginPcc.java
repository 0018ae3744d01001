/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus), which talks to ANT+
 * sensors through the "ANT+ Plugins Service" app on a phone with an ANT radio. Only the members
 * the project calls. The devices in range are those a run adds to AntRadio.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * Base of the per-profile plugin clients (pcc). An instance is handed out by requestAccess and is
 * tied to one device on the radio until releaseAccess.
 */
public abstract class AntPluginPcc
{
    public interface IPluginAccessResultReceiver<T extends AntPluginPcc>
    {
        void onResultReceived(T result, RequestAccessResult resultCode,
                              DeviceState initialDeviceState);
    }

    public interface IDeviceStateChangeReceiver
    {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    AntRadio.Device device;
    IDeviceStateChangeReceiver stateReceiver;

    /**
     * Detaches from the device; no more events arrive.
     */
    public void releaseAccess()
    {
        AntRadio.release(this);
    }

    /**
     * Sends the device's current readings to the subscribed receivers. initial marks the values a
     * client gets when it subscribes, before the next event on air.
     */
    protected abstract void transmit(AntRadio.Device device, boolean initial);

    /**
     * A new subscriber gets the current readings at once, as the sensor broadcasts them
     * continuously.
     */
    protected void transmitCurrent()
    {
        AntRadio.Device d = device;
        if (d != null) transmit(d, true);
    }
}

/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). Only the members
 * the project calls.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Base of pcc.MultiDeviceSearch: looks for devices of several profiles at once.
 */
public class MultiDeviceSearch
{
    /**
     * One device found by a search.
     */
    public static class MultiDeviceSearchResult
    {
        private final AntRadio.Device device;

        MultiDeviceSearchResult(AntRadio.Device device)
        {
            this.device = device;
        }

        /**
         * True while some client already has access to the device.
         */
        public boolean isAlreadyConnected()
        {
            return !device.clients.isEmpty();
        }

        public String getDeviceDisplayName()
        {
            return device.displayName;
        }

        public int getAntDeviceNumber()
        {
            return device.antDeviceNumber;
        }

        public DeviceType getAntDeviceType()
        {
            return device.type;
        }
    }

    /**
     * The devices on the radio with one of the given profiles, in the order they were added.
     */
    protected List<MultiDeviceSearchResult> devicesInRange(EnumSet<DeviceType> deviceTypes)
    {
        List<MultiDeviceSearchResult> found = new ArrayList<MultiDeviceSearchResult>();
        for (AntRadio.Device d : AntRadio.list())
            if (deviceTypes.contains(d.type)) found.add(new MultiDeviceSearchResult(d));
        return found;
    }
}

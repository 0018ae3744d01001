/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus), which talks to ANT+
 * sensors through the "ANT+ Plugins Service" app on a phone with an ANT radio. Only the members
 * the project calls. The devices in range are those a run adds to pccbase.AntRadio.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.util.EnumSet;

/**
 * Searches for devices of the given profiles until close. The start and every device in range are
 * reported on the main looper, after the constructor returns.
 */
public class MultiDeviceSearch extends com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch
{
    public enum RssiSupport
    {
        UNAVAILABLE
    }

    public interface SearchCallbacks
    {
        void onSearchStopped(RequestAccessResult reason);

        void onDeviceFound(MultiDeviceSearchResult deviceFound);

        void onSearchStarted(RssiSupport supportsRssi);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public MultiDeviceSearch(Context context, final EnumSet<DeviceType> deviceTypes,
                             final SearchCallbacks callbacks)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callbacks.onSearchStarted(RssiSupport.UNAVAILABLE);
                for (MultiDeviceSearchResult r : devicesInRange(deviceTypes))
                    callbacks.onDeviceFound(r);
            }
        });
    }

    /**
     * Ends the search; nothing more is reported.
     */
    public void close()
    {
        handler.removeCallbacksAndMessages(null);
    }
}

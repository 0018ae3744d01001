/*
 * Gives the app the oximeter readings (SpO2, heart rate, sample time, battery) and manages the
 * connection to the device saved in the user profile. Each getter returns 0 when BLE is
 * unsupported or no device control exists yet. Otherwise it delegates to the OximeterDeviceControl
 * held in the inherited deviceControl field. connect() tears down any old control, builds a new
 * one on a separate thread and then polls isConnected() until it succeeds or gives up.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import android.os.Looper;
import android.widget.Toast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEManager;

public class BluetoothLEOximeterManager extends BluetoothLEManager
{
    public int getSpO2 ()
    {
        // Zero is the fallback in all four getters; spO2, heart rate and the timestamp also start
        // at 0 inside the control.
        if(!supportsBLE) return 0;
        if(deviceControl == null) return 0;
        return ((OximeterDeviceControl)deviceControl).getSpO2();
    }

    public int getHeartRate ()
    {
        if(!supportsBLE) return 0;
        if(deviceControl == null) return 0;
        return ((OximeterDeviceControl)deviceControl).getHeartRate();
    }

    public long getSensorDataTimestamp ()
    {
        if(!supportsBLE) return 0;
        if(deviceControl == null) return 0;
        return ((OximeterDeviceControl)deviceControl).getSensorDataTimestamp();
    }

	public int getBatteryLevel ()
	{
		if(!supportsBLE) return 0;
		if(deviceControl == null) return 0;
		return ((OximeterDeviceControl)deviceControl).getBatteryLevel();
	}

	public boolean connect ()
    {
        if(!supportsBLE)
        {
            Toast.makeText(context, Trans.t(819),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Releases the previous control's receiver, binding and service before a new control
        // replaces it.
        disconnect();
        UserProfile up = RunGPSBase.getInstance().getUserProfile();
        final String deviceName = up.GetExtendedParameter("bleOximeterDeviceName", null);
        final String deviceAddress = up.GetExtendedParameter("bleOximeterDeviceAddress", null);
        // Both the saved name and the saved address are required; a missing or empty value returns
        // false before any thread is started.
        if(deviceName == null || deviceAddress == null) return false;
        if(deviceName.length() == 0 || deviceAddress.length() == 0) return false;

        new Thread() {
            @Override
            public void run() {
                // Looper.prepare() gives this worker thread a message queue. deviceControl is
                // assigned from this thread, so the polling loop below may see it only later.
                Looper.prepare();
                deviceControl = new OximeterDeviceControl();
                ((OximeterDeviceControl) deviceControl).init(context, deviceName, deviceAddress);
            }
        }.start();

        // Blocks the caller for up to about 20 s, checking once per second. It stops early on
        // shutdown or on connection, and an interrupt only cuts that one sleep short.
        for(int i = 0; i < 20; i++)
        {
            if(ThisApplication.shutdownRequested) break;
            if(isConnected()) break;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {}
        }
        return isConnected();
    }

    public void disconnect ()
    {
        if(deviceControl == null) return;
        ((OximeterDeviceControl)deviceControl).destroy(context);
    }
}

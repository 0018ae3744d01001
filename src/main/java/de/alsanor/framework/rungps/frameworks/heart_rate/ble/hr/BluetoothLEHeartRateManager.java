/*
 * Wraps a heart-rate device control behind a simple connect-and-poll interface. connect reads the
 * saved device name and address from the user profile, creates the control on a background thread,
 * then blocks until the link is up or it gives up. The getters forward to the control, and return
 * 0 or null while BLE is unsupported or no control exists yet.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.os.Looper;
import android.widget.Toast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEManager;

public class BluetoothLEHeartRateManager extends BluetoothLEManager {

    public int getHeartRate() {
        // A result of 0 means no reading; callers can't tell it apart from a missing device.
        if (!supportsBLE || (deviceControl == null)) return 0;
        return ((HRDeviceControl) deviceControl).getHeartRate();
    }

    public Long[] getAndResetHeartBeatTimestamps() {
        // Null here means either no device or no beats since the last call.
        if (!supportsBLE || (deviceControl == null)) return null;
        return ((HRDeviceControl) deviceControl).getAndResetHeartBeatTimestamps();
    }

    public int getBatteryLevel() {
        if (!supportsBLE || (deviceControl == null)) return 0;
        return ((HRDeviceControl) deviceControl).getBatteryLevel();
    }

    public int getCadence() {
        if (!supportsBLE || (deviceControl == null)) return 0;
        return ((HRDeviceControl) deviceControl).getCadence();
    }

    /**
     * Cadence rounds to 0 until the Epson data gives a positive step rate, so a device without
     * that data reports false.
     */
    public boolean hasCadence() { return getCadence() > 0; }

    public boolean connect() {
        if (!supportsBLE) {
            Toast.makeText(context, Trans.t(819), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // Tears down any earlier control first, so a reconnect never leaves an old receiver or
        // service binding behind.
        disconnect();

        // get selected device from extended parameters
        UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
        String deviceName = userProfile.GetExtendedParameter("bleDeviceName", null);
        String deviceAddress = userProfile.GetExtendedParameter("bleDeviceAddress", null);
        // Without both a non-empty name and address there is nothing to connect to, so no thread
        // is started.
        if (deviceName == null || deviceAddress == null ||
                deviceName.length() == 0 || deviceAddress.length() == 0) return false;

        // deviceControl is assigned on this thread, so isConnected below may see null for a short
        // time after start.
        new Thread() {
            public void run() {
                Looper.prepare();
                deviceControl = new HRDeviceControl();
                ((HRDeviceControl) deviceControl).init(context, deviceName, deviceAddress);
            }
        }.start();

        // Polls once a second for up to 20 tries, about 20 seconds, and stops early on app
        // shutdown or once connected.
        int maxWaits = 20;
        while (maxWaits-- > 0 && !ThisApplication.shutdownRequested
            && !isConnected()) {
            try { Thread.sleep(1000); } catch (InterruptedException e) {}
        }
        return isConnected();
    }

    /**
     * The control object is kept after destroy; the next connect replaces it.
     */
    public void disconnect() {
        if (deviceControl == null) return;
        ((HRDeviceControl) deviceControl).destroy(context);
    }

}

/*
 * Runs a short BLE scan behind a progress overlay and then offers the found devices in a selection
 * dialog. scanForDevices(true) clears the list, starts the LE scan and schedules finishScanning.
 * That happens after 2 s, or after 4 s if nothing was found at the 2 s mark. The scan callback
 * collects each device once and refreshes the overlay text. finishScanning stops the scan and
 * shows a dialog with a none entry plus one button per named device, or a message box when the
 * list is empty.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;

import java.util.LinkedList;
import java.util.List;

public class BLEDeviceScanner
{
    /**
     * The first wait before checking results; one extra 2000 ms wait is added only when the list
     * is still empty at this point.
     */
    protected static final long SCAN_PERIOD = 2000L;
    protected boolean mScanning;
    /**
     * Filled by the scan callback and read by the delayed finish step; devices are compared with
     * contains, i.e. equals.
     */
    protected List<BluetoothDevice> devices = new LinkedList<BluetoothDevice>();
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    public boolean isScanning() { return mScanning; }

    /**
     * Joins the names with ", " and trims the trailing separator, so a device named A plus an
     * unnamed one gives "A, ?". The early "" returns keep the final substring from running on an
     * empty string.
     */
    private String deviceNameList()
    {
        if(devices == null) return "";
        if(devices.isEmpty()) return "";
        String s = new String();
        for(BluetoothDevice dev : devices)
        {
            String name = dev.getName();
            if(name == null) name = "?";
            if(name == null) continue;
            s += name + ", ";
        }
        return s.substring(0, s.length() - 2);
    }

    /**
     * With enable false, the scan is stopped using the callback from the last start; the delayed
     * finish step scheduled by that start is not cancelled here.
     */
    public void scanForDevices (final BluetoothAdapter bluetoothAdapter, boolean enable, final String uvControllerCommand)
    {
        if (enable)
        {
            devices.clear();

            // Device scan callback.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback()
            {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
                {
                    // A device reported many times by the scan is added once, and the overlay text
                    // is refreshed only when a new device is added.
                    if (!devices.contains(device))
                    {
                        devices.add(device);
                        HourGlass.setMessage(Trans.t(821) +
                                " (" + devices.size() + " " + Trans.t(847) + ": "
                                + deviceNameList() + ")");
                    }
                    Log.d(ThisApplication.appName, "device=" + device.getName());
                }
            };

            HourGlass.show(Trans.t(821) +
                    " (0 " + Trans.t(847) + ")");

            // Stops scanning after a pre-defined scan period.
            final Handler handler = new Handler();
            // new Handler() posts to the calling thread's Looper, so this method must run on a
            // thread that has one.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            // Example: if the list is empty at 2000 ms, finishing happens at 4000
                            // ms; otherwise it happens right away at 2000 ms.
                            if(devices.isEmpty())
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        finishScanning(bluetoothAdapter,uvControllerCommand);
                                    }
                                }, 2000L);
                            else
                                finishScanning(bluetoothAdapter,uvControllerCommand);
                        }
                    }, SCAN_PERIOD);

            // The flag is set before the scan starts, and finishScanning clears it again.
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
        else
        {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private void finishScanning (BluetoothAdapter bluetoothAdapter, String uvControllerCommand)
    {
        //-- finish it
        mScanning = false;
        bluetoothAdapter.stopLeScan(mLeScanCallback);

        // The dialog is built with uvControllerCommand, and each button carries a "name:address"
        // command string.
        if (devices.size() > 0)
        {
            UVScrollablePaneDialog dlg = new UVScrollablePaneDialog(uvControllerCommand,
                    Trans.t(822), null,
                    Trans.t(73), null);

            // The first entry uses "_none_:_none_", so choosing none follows the same name:address
            // format as the device entries.
            dlg.AddButton(new UVHorizImageTextButton(
                    "_none_:_none_", null,
                    " -- " + Trans.t(807) + " --"));

            //-- create buttons
            for (BluetoothDevice dev : devices)
            {
                // Colons are escaped as "&colon;" because ':' separates name and address in the
                // command. Devices without a name get no button.
                String name = dev.getName();
                String address = dev.getAddress();
                if (name != null)
                    dlg.AddButton(new UVHorizImageTextButton(
                            name.replace(":", "&colon;") + ":"
                                    + address.replace(":", "&colon;"),
                            null,
                            name));
            }

            UVGui.GetInstance().DisplayDialog(dlg);
        }
        else
        {
            // No devices: a message box is shown with "Bluetooth Smart" put in place of $t in the
            // translated text.
            UVGui.GetInstance().ShowMessageBox("hrmConfigDialog",
                    Trans.t(820),
                    Trans.t(823)
                            .replace("$t", "Bluetooth Smart")
            );
        }
        // The overlay is hidden last, in both branches.
        HourGlass.hide();
    }
}

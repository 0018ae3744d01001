/*
 * Manages the saved Bluetooth LE sensors: it checks for BLE support, loads the stored device list,
 * and connects, reconnects and disconnects each saved device through a BLEDeviceController
 * attached to its descriptor. setContext must be called before init, and init must obtain the
 * adapter before scanning or connecting can work. connectDevices arms automatic reconnection,
 * autoReconnect carries it out, and disconnect disarms it. Query methods read the device database
 * on every call and filter connected devices by type.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEDeviceTypeDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDevicesDB;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BLESensorManager {

    /**
     * Display names indexed by BLEDeviceType ordinal; both lookups below depend on this array
     * having the same order and count as the enum, so a new type needs a name at the matching
     * position.
     */
    public static final String bleDeviceTypeNames[] = {
            "Heart Rate",
            "Cycle Spd&Cad",
            "Cycle Speed",
            "Cycle Cad",
            "Running Spd&Cad",
            "Oximeter"
            };

    public enum BLEDeviceType { heartRate, speedAndCadence, speed, cadence, runningSpeedAndCadence, oximeter }

    public static void setContext(Context context) {
        BLESensorManager.context = context;
    }

    /**
     * Finds the ordinal of d by scanning the enum values; if nothing matches (for instance null),
     * i ends equal to the array length and falls back to index 0, giving "Heart Rate".
     */
    public static String getDeviceTypeName(BLEDeviceType d) {
        BLEDeviceType dt[] = BLEDeviceType.values();
        int i = 0;
        for(BLEDeviceType e : dt) {
            if(d == e) break;
            i++;
        }
        if(i >= bleDeviceTypeNames.length) i = 0;
        return bleDeviceTypeNames[i];
    }

    /**
     * Exact, case-sensitive match; an unknown name maps to heartRate, the same fallback
     * getDeviceTypeName uses.
     */
    public static BLEDeviceType getDeviceTypeFromName(String deviceTypeName) {
        for (int i = 0; i < bleDeviceTypeNames.length; i++)
            if (deviceTypeName.equals(bleDeviceTypeNames[i]))
                return BLEDeviceType.values()[i];
        return BLEDeviceType.heartRate;
    }

    protected static Context context;
    protected BluetoothAdapter mBluetoothAdapter;
    protected BLEDevicesDB bleDevicesDB = new BLEDevicesDB();
    /**
     * Cached support flag shared by all instances; once true it stays true, while a false answer
     * is asked again of the package manager on the next check.
     */
    private static boolean supportsBLE = false;

    /**
     * Returns early without loading the database when there is no context or no BLE feature, which
     * leaves mBluetoothAdapter null so scanForLeDevices only shows a message.
     */
    public void init() {
        if(context == null) return;
        if(!hasSupportForBLE()) return;

        bleDevicesDB.load();

        // Get a reference to the BluetoothAdapter through the BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, Trans.t(819), Toast.LENGTH_SHORT).show();
            return;
        }

        // Already set by the feature check above; an adapter was obtained here as well.
        supportsBLE = true;
    }

    public static boolean hasSupportForBLE()
    {
        if(supportsBLE) return true;
        if(context != null)
            supportsBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        return supportsBLE;
    }

    /**
     * One lazily created scanner is reused, so a later call with enable false reaches the same
     * scanner an earlier call started.
     */
    public void scanForLeDevices(final boolean enable, String targetDeviceName)
    {
        if(!supportsBLE || mBluetoothAdapter == null) {
            Toast.makeText(context, Trans.t(819), Toast.LENGTH_SHORT).show();
            return;
        }
        if(bleDeviceScanner == null) bleDeviceScanner = new BLEDeviceScanner();
        bleDeviceScanner.scanForDevices(
            mBluetoothAdapter, enable, targetDeviceName);
    }

    private BLEDeviceScanner bleDeviceScanner;

    private boolean shouldBeConnected = false;

    /**
     * Blocks the calling thread: each device gets up to 20 s to leave connection state 1, then up
     * to 20 more seconds pass waiting for any device to connect, so three devices can take up to
     * 80 s. Both waits stop early on shutdown. shouldBeConnected is set only after the connect
     * loop, enabling autoReconnect.
     */
    public void connectDevices()
    {
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            connectDevice(device, true);
        }
        shouldBeConnected = true;

        int tries = 20;
        while(tries-- > 0 && !ThisApplication.shutdownRequested && !isConnected())
            try{ Thread.sleep(1000); } catch (InterruptedException e) {}
    }

    /**
     * Builds a fresh controller on every call and stores it in the descriptor, replacing any
     * earlier one.
     */
    private void connectDevice(BLEDeviceDescriptor deviceDescriptor, boolean wait)
    {
        Log.d(ThisApplication.appName, "Connecting " + deviceDescriptor.getDeviceName());
        BLEDeviceController d = new BLEDeviceController(
                deviceDescriptor.getDeviceType(),
                deviceDescriptor.getDeviceAddress(),
                mBluetoothAdapter,
                context);
        d.connect(RunGPSBase.getInstance().getConfiguration().getFastAutoConnectBLE());
        deviceDescriptor.setBleDeviceController(d);
        if(wait) {
            int waitLoopCounter = 20;
            while(waitLoopCounter-- > 0
                    && !ThisApplication.shutdownRequested
                    && d.mConnectionState == 1)
                try{ Thread.sleep(1000); } catch (InterruptedException e) {}
        }
    }

    /**
     * True when at least one saved device is connected; an empty list gives false.
     */
    public boolean isConnected()
    {
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices)
            if(device.isConnected()) return true;
        return false;
    }

    /**
     * True only when every saved device is connected; an empty list gives true, unlike
     * isConnected.
     */
    public boolean allConnected()
    {
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices)
            if(!device.isConnected()) return false;
        return true;
    }

    /**
     * Passing no types always gives false.
     */
    public boolean hasConnectedType(BLEDeviceType... type)
    {
        List<BLEDeviceType> l = Arrays.asList(type);
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            if (!l.contains(device.getDeviceType())) continue;
            if (device.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Result follows database order. The cast to T is unchecked and erased, so a driver class that
     * does not match the requested types fails with ClassCastException only where the caller uses
     * the element.
     */
    public <T extends BLEDeviceTypeDriver> List<T> getConnectedDeviceTypeDriversForType(BLEDeviceType... type)
    {
        final List<T> result = new LinkedList<>();
        List<BLEDeviceType> l = Arrays.asList(type);
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            if (!l.contains(device.getDeviceType())) continue;
            if (device.isConnected())
                result.add((T) device.getBleDeviceController().bleDeviceTypeDriver);
        }
        return result;
    }

    /**
     * Zero-based pick; an index at or past the count returns null, e.g. index 1 with one connected
     * heart-rate device.
     */
    public <T extends BLEDeviceTypeDriver> T getConnectedDeviceTypeDriverOfType(int index, BLEDeviceType... type)
    {
        List<T> devices = getConnectedDeviceTypeDriversForType(type);
        if(devices.size() > index)
            return devices.get(index);
        return null;
    }

    public List<BLEDeviceDescriptor> getConnectedDeviceDescriptorsForType(BLEDeviceType... type)
    {
        final List<BLEDeviceDescriptor> result = new LinkedList<>();
        List<BLEDeviceType> l = Arrays.asList(type);
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            if (!l.contains(device.getDeviceType())) continue;
            if (device.isConnected())
                result.add(device);
        }
        return result;
    }

    public BLEDeviceDescriptor getConnectedDeviceDescriptorOfType(int index, BLEDeviceType... type)
    {
        List<BLEDeviceDescriptor> devices = getConnectedDeviceDescriptorsForType(type);
        if(devices.size() > index)
            return devices.get(index);
        return null;
    }

    /**
     * Acts only between connectDevices and disconnect, and does not wait. Descriptors without a
     * controller are skipped, because retrying reuses the controller connectDevice created.
     */
    public void autoReconnect()
    {
        if(shouldBeConnected == false) return;
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            if(device.getBleDeviceController() == null) continue;
            if(device.getBleDeviceController().isNotConnectedAndNotConnecting()) {
                Log.d(ThisApplication.appName, "Trying to auto-reconnect " + device.getDeviceName());
                device.getBleDeviceController().connect(
                        RunGPSBase.getInstance().getConfiguration().getFastAutoConnectBLE());
            }
        }
    }

    /**
     * Clears shouldBeConnected first so later autoReconnect calls stop retrying.
     */
    public void disconnect()
    {
        shouldBeConnected = false;
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            Log.d(ThisApplication.appName, "Disconnecting " + device.getDeviceName());
            BLEDeviceController d = device.getBleDeviceController();
            if(d != null) d.disconnect();
        }
    }

    public void shutdown()
    {
        disconnect();
        BLEDeviceDescriptor[] devices = bleDevicesDB.listDevices();
        for(BLEDeviceDescriptor device : devices) {
            Log.d(ThisApplication.appName, "Closing " + device.getDeviceName());
            BLEDeviceController d = device.getBleDeviceController();
            if(d != null) d.close();
        }
    }

    public BLEDeviceDescriptor[] listOfDevices() { return bleDevicesDB.listDevices(); }

    /**
     * Reconnects only if something was connected before the change, and then blocks like
     * connectDevices.
     */
    public void addDevice(BLEDeviceDescriptor deviceDescriptor) {
        boolean running = isConnected();
        disconnect();
        bleDevicesDB.add(deviceDescriptor);
        bleDevicesDB.load();
        if(running) // reconnect devices
            connectDevices();
    }

    /**
     * Disconnects every device, not just the removed one, and does not reconnect the rest.
     */
    public void removeDevice(BLEDeviceDescriptor deviceDescriptor) {
        disconnect();
        bleDevicesDB.remove(deviceDescriptor);
        bleDevicesDB.load();
    }
}

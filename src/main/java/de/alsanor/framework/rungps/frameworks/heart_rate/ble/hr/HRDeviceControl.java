/*
 * Connects one heart-rate device to the app and keeps its latest readings. init starts and binds
 * the heart-rate service and registers a receiver; once bound, the service connects to the saved
 * address. From then on the service's broadcasts drive all state: connect flags, characteristic
 * discovery, and data strings that evalData parses into heart rate, rebuilt beat timestamps,
 * battery level and an Epson step cadence. Getters are polled from other threads, so the beat list
 * is locked. destroy must be called with the same context to undo the receiver, binding and
 * service.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.DeviceControl;
import de.alsanor.framework.rungps.frameworks.smoothing.DoubleSmoothingBuffer;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class HRDeviceControl extends DeviceControl {

    private final static String TAG = HRDeviceControl.class.getSimpleName();

    /**
     * Static, so the static intent filter builder and the receiver share one set of action names.
     */
    private static final BluetoothLEHeartRateActions bluetoothLEActions =
            new BluetoothLEHeartRateActions();

    /**
     * The last heart rate parsed; an unparsable value leaves the old one in place.
     */
    private int heartRate;
    private double cadence; // Epson isn't returning real cadence, need to cumulate
    /**
     * Filled on the receiver thread and drained by getAndResetHeartBeatTimestamps; all access that
     * changes it locks on the vector itself.
     */
    private Vector<Long> heartBeatTimeStamps = new Vector<Long>();
    /**
     * Wall-clock time in ms of the last rebuilt beat; each new RR interval is added to it.
     */
    private long heartBeatTimestamp = 0;
    /**
     * If the chain of rebuilt beats falls more than 5000 ms behind the clock, it restarts from the
     * current time.
     */
    private static final long MAX_DURATION_OF_HEART_BEAT_TICKS = 5 * 1000l;

    /**
     * Found during service discovery; once set, it is read after each heart-rate update.
     */
    protected BluetoothGattCharacteristic epsonAccumulationDailyExcerciseCharacteristic;
    /**
     * Holds the Epson step totals over time, so cadence can come from the change between the
     * oldest held value and the newest.
     */
    DoubleSmoothingBuffer epsonCadenceSmoothingBuffer = new DoubleSmoothingBuffer(30);

    /**
     * Starting the service keeps it alive apart from the binding, and the receiver is registered
     * before binding so no early broadcast from the service is missed.
     */
    public void init(Context context, String mDeviceName, String mDeviceAddress) {
        this.mDeviceName = mDeviceName;
        this.mDeviceAddress = mDeviceAddress;

        Intent gattServiceIntent = new Intent(context, BluetoothLEHeartRateService.class);
        context.startService(gattServiceIntent);
        // From API 33 the export flag can be passed; not exported means only this app can deliver
        // these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        boolean bindServiceResult = context.bindService(new Intent(context,
                        BluetoothLEHeartRateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Bluetooth LE service created: " + bindServiceResult);
    }

    /**
     * Each step has its own try so that a failure, such as the receiver not being registered,
     * doesn't skip unbinding or stopping the service.
     */
    public void destroy(Context context) {
        try {
            context.unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception ex) {
            Log.d(TAG, "Unable to unregister receiver");
        }
        try {
            context.unbindService(mServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Unable to unbind service");
        }
        try {
            Intent gattServiceIntent = new Intent(context, BluetoothLEHeartRateService.class);
            context.stopService(gattServiceIntent);
        } catch (Exception ex) {
            Log.d(TAG, "Unable to stop service");
        }
        // Cleared so getBatteryLevel and evalData stop using the old service.
        mBluetoothLeService = null;
        Log.d(TAG, "Bluetooth LE service destroyed");
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder comes from the same process, so the cast to LocalBinder gives the service
            // instance directly.
            mBluetoothLeService = ((BluetoothLEHeartRateService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            // Connects to the device, even if initialization failed.
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service goes away unexpectedly; the reads that need the service
            // check for null first.
            mBluetoothLeService = null;
        }
    };

    /**
     * Turns the service's broadcasts into state on this object; runs on the thread the receiver
     * was registered for.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (bluetoothLEActions.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
            } else if (bluetoothLEActions.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
            } else if (bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Look for the heart rate, battery and Epson characteristics.
                if (mBluetoothLeService != null)
                    findHeartRateCharactersticAndSetNotification(
                            mBluetoothLeService.getSupportedGattServices());
            } else if (bluetoothLEActions.ACTION_DATA_AVAILABLE.equals(action)) {
                String data = intent.getStringExtra(bluetoothLEActions.EXTRA_DATA);
                evalData(data);
            }
        }
    };

    /**
     * Tells the three formats apart in order: a trailing "%" means battery, an "epson" prefix
     * means activity data, anything else is read as "heartRate;rr;rr…". A null or missing extra is
     * ignored.
     */
    private void evalData(String data) {
        if (data == null) return;
        Log.d(TAG, data);
        if (data.endsWith("%")) {
            try {
                // "85%" gives 85; a bad number keeps the old battery level.
                batteryLevel = Integer.parseInt(data.substring(0, data.length() - 1));
            } catch (NumberFormatException ex) {}
        } else if (data.startsWith("epson")) {
            // Example: epson|69|6192

            String [] dataParts = FormatUtils.split(data, '|');
            // Needs the marker plus the steps and distance fields; shorter strings are dropped.
            if (dataParts == null || dataParts.length < 3) return;
            // The field taken as cadence is the step total the service wrote first, not a rate.
            String strCadence = dataParts[1];
            String strDistance = dataParts[2];
            try {
                int intCadence = Integer.parseInt(strCadence);
                int intDistance = Integer.parseInt(strDistance);

                // The step total is stored with the current time so the buffer's time span covers
                // the held samples.
                epsonCadenceSmoothingBuffer.addAndGetSmoothedValue(System.currentTimeMillis(), intCadence);
                long smoothingTimeSpan = epsonCadenceSmoothingBuffer.getBufferTimespan();

                // calculate standard cadence
                if (smoothingTimeSpan > 0) {
                    // Steps per minute over the buffer window: first total 60, current total 69
                    // and a span of 6000 ms give 9 * 60000 / 6000 = 90.
                    cadence = ((double) intCadence - epsonCadenceSmoothingBuffer.firstValue())
                            * 60000.0 / (double) smoothingTimeSpan;
                    Log.d(ThisApplication.appName, "Epson Cadence: " + cadence);
                }
            } catch (NumberFormatException ex) {}

        } else {
            // For fallback hex dumps, parts[0] usually fails to parse and heartRate stays as it
            // was.
            String[] parts = data.split(";");
            if (parts.length > 0) {
                try {
                    heartRate = Integer.parseInt(parts[0]);
                } catch (NumberFormatException ex) {
                }

                // Each RR value after the heart rate becomes one beat timestamp, in the order
                // received.
                for (int i = 1; i < parts.length; ++i) {
                    try {
                        int rrValue = Integer.parseInt(parts[i]);
                        // now is read for each RR value, so the 5-second restart check below
                        // always compares against the current time.
                        long now = System.currentTimeMillis();
                        // Beat times are rebuilt by adding each RR value (in 1/1024 s, converted
                        // to ms) to the previous beat time. With base 10000 and RR values 800 and
                        // 820, the stored times are 10781 and 11582.
                        if (now - heartBeatTimestamp > MAX_DURATION_OF_HEART_BEAT_TICKS)
                            heartBeatTimestamp = now;
                        heartBeatTimestamp += Math.round(rrValue * 1000.0 / 1024.0);
                        // The lock pairs with the one in getAndResetHeartBeatTimestamps so a drain
                        // never interleaves with an add.
                        synchronized (heartBeatTimeStamps) {
                            heartBeatTimeStamps.add(heartBeatTimestamp);
                        }
                    } catch (NumberFormatException ex) {
                    }
                }
            }
            // Each non-battery, non-Epson packet triggers a read of the Epson characteristic, so
            // activity data is polled at the heart-rate update rate. The reply comes back as
            // another data broadcast in "epson|…" form.
            if (epsonAccumulationDailyExcerciseCharacteristic != null)
                mBluetoothLeService.readCharacteristic(
                        epsonAccumulationDailyExcerciseCharacteristic);
        }
    }


    /**
     * Walks every discovered service once; the services are matched independently, so one device
     * can supply all three characteristics.
     */
    private void findHeartRateCharactersticAndSetNotification(
            List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            // The standard Heart Rate service; finding it is what marks the required services as
            // found.
            if (UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid())) {
                mRequiredServicesDiscovered = true;

                // next step: we are searching for the characteristic fot Heart Rate
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
                            .equals(gattCharacteristic.getUuid())) {
                        Log.d(TAG, "found heart rate characteristic");
                        // Notifications make the device push each measurement, which arrives
                        // through the service as a data broadcast.
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                    }
                }
            }

            // also search for battery level
            if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid())) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
                            .equals(gattCharacteristic.getUuid())) {
                        Log.d(TAG, "found battery characteristic");
                        batteryCharacteristic = gattCharacteristic;
                    }
                }
            }

            // also search for Epson Daily Activity level
            if (UUID.fromString("B5A60100-2ED3-E993-896B-CCEB986F8D73").equals(gattService.getUuid())) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73")
                            .equals(gattCharacteristic.getUuid())) {
                        Log.d(TAG, "found epson daily accumulation characteristic");
                        epsonAccumulationDailyExcerciseCharacteristic = gattCharacteristic;
                    }
                }
            }
        }
    }

    /**
     * The four actions must match the strings the service broadcasts; both come from
     * BluetoothLEHeartRateActions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_CONNECTED);
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(bluetoothLEActions.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(bluetoothLEActions.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }


    public int getHeartRate() { return heartRate; }

    /**
     * Returns null rather than an empty array when no beats are held. The copy and the clear
     * happen under one lock so no beat added between them is lost.
     */
    public Long[] getAndResetHeartBeatTimestamps() {
        if (heartBeatTimeStamps.isEmpty()) return null;
        synchronized (heartBeatTimeStamps) {
            Long[] l = heartBeatTimeStamps.toArray(new Long[0]);
            heartBeatTimeStamps.clear();
            return l;
        }
    }

    /**
     * Rounds to the nearest whole step per minute; 89.6 gives 90.
     */
    public int getCadence() { return (int) Math.round(cadence); }

    /**
     * A fresh read is requested only when connected, a service and battery characteristic exist, a
     * heart rate has been seen, and more than 60 * 1000 ticks have passed since the last request.
     * The value returned is the cached one; the new reading arrives later through evalData.
     */
    public int getBatteryLevel() {
        if (mConnected && mBluetoothLeService != null && batteryCharacteristic != null && heartRate > 0)
            if (Ticker.getTicks() - lastCheckForBatteryLevel > 60 * 1000l) {
                mBluetoothLeService.readCharacteristic(batteryCharacteristic);
                mBluetoothLeService.setCharacteristicNotification(batteryCharacteristic, true);
                lastCheckForBatteryLevel = Ticker.getTicks();
            }
        return batteryLevel;
    }

}

/*
 * Collects heart rate, cadence, speed, distance, SpO2, battery levels and beat timestamps from one
 * of three sensor families, chosen by the hrmType string: classic Bluetooth serial straps (Polar,
 * Zephyr, FRWD, generic), ANT+ through ANT2SensorManager, or Bluetooth Low Energy through
 * BLESensorManager. SetConnectionParams sets the type, and Connect then enables the adapter,
 * connects the matching transport and starts one listen thread. That thread's run method picks a
 * polling loop, which copies driver or handler values into shared fields that the getters read
 * from other threads. Disconnect raises doDisconnect and interrupts the thread; each loop tears
 * down its transport on exit and clears the flag. AutoReconnect counts its calls and retries the
 * connection only on some of them.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate;

import android.bluetooth.BluetoothAdapter;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.impl.raw_nmea.sentence_handlers.FRWDHandler;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager.ANTDeviceType;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTCadenceDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTDeviceTypeDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTHeartRateDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTSpeedAndCadenceDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.drivers.ANTSpeedDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.BluetoothLECSCManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.BluetoothLEHeartRateManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.BluetoothLEOximeterManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager.BLEDeviceType;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLECadenceAndSpeedDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEDeviceTypeDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEHeartRateDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLEOximeterDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.drivers.BLERunningCadenceAndSpeedDriver;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.serial_comm.SerialConnector;
import de.alsanor.framework.rungps.frameworks.temperature.TemperatureProvider;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class HeartRateProvider implements Runnable {

	/**
	 * Single shared instance. GetInstance creates it on first use, and Shutdown sets it back to
	 * null so that the next GetInstance builds a fresh provider.
	 */
	static HeartRateProvider instance;

	/**
	 * These display strings also serve as the type keys: hrmType holds one of them, and every
	 * dispatch method compares it with equals.
	 */
	public static final String HRM_TYPE_POLAR = "Polar Bluetooth Wearlink";
	public static final String HRM_TYPE_ANT_PLUS = "ANT+";
	public static final String HRM_TYPE_ZEPHYR = "Zephyr HxM/HRM";
	public static final String HRM_TYPE_FRWD = "FRWD B Series";
	public static final String HRM_TYPE_BLE = "Bluetooth Low Energy";
	public static final String HRM_TYPE_GENERIC = "Generic BT HRM";

	/**
	 * Holds all six connection types in this order: Polar, Zephyr, FRWD, ANT+, BLE, generic.
	 */
	public static final String hrmTypes[] = { HRM_TYPE_POLAR, HRM_TYPE_ZEPHYR,
			HRM_TYPE_FRWD, HRM_TYPE_ANT_PLUS, HRM_TYPE_BLE, HRM_TYPE_GENERIC };

	/**
	 * Starts as BLE until SetConnectionParams replaces it. run, Connect, IsConnected and the Has*
	 * methods all branch on this value.
	 */
	String hrmType = HRM_TYPE_BLE;
	ANT2SensorManager ant2SensorManager;
	BLESensorManager bleSensorManager;
	public static final int DEVICE_MAX_CONNECT_DURATION_SEC = 20;
	public static final int MAX_CONNECT_TRIES = 2;
	/**
	 * Request flag. Disconnect sets it, and so do the Zephyr and Polar branches when they give up.
	 * Every loop checks it, and each loop resets it to false after its transport is disconnected.
	 * ConnectBluetooth refuses to connect while it is still set.
	 */
	boolean doDisconnect = false;
	/**
	 * The handlers are reused across reads; their public fields are read only after ReadBlock
	 * returns true.
	 */
	ZephyrHandler zephyrHandler = new ZephyrHandler();
	PolarHandler polarHandler = new PolarHandler();
	SerialConnector serialConnector;
	/**
	 * The sample fields below are written by the listen thread and read by the getters without
	 * locking.
	 */
	int currentHeartRate;
	int currentOximeterHeartRate;
	/**
	 * True while currentHeartRate comes from the oximeter. SetCurrentHeartRate clears it, so a
	 * strap sample hands precedence back to the strap.
	 */
	boolean heartRateFromOximeter = false;
	int currentSpO2;
	double currentCadence;
	double speed;
	double distance;
	Thread listenThread;
	/**
	 * Milliseconds a heart rate sample stays valid, measured from lastHeartRateSampleTimeStamp in
	 * HeartRateIsValid.
	 */
	public static final long HR_VALIDITY_TICKS = 60000L;
	/**
	 * Milliseconds after which a cadence, speed or oximeter driver's last data counts as stale and
	 * its values are zeroed or skipped.
	 */
	public static final long CAD_VALIDITY_TICKS = 3500L;
	/**
	 * Zero means no sample yet, so HeartRateIsValid returns false until the first accepted
	 * reading, because the current time minus 0 far exceeds 60000.
	 */
	long lastHeartRateSampleTimeStamp = 0;
	byte batteryPercentHR;
	byte batteryPercentCSC;
	byte batteryPercentOximeter;
	/**
	 * Beat timestamps appended by the loops and drained by GetAndResetHeartBeatTimestamps. Both
	 * sides lock on this vector, so a drain and an append never interleave.
	 */
	Vector<Long> heartBeatTimestamps = new Vector<Long>();
	/**
	 * Set when a serial loop ends because reads kept failing. AutoReconnect's serial path retries
	 * only while this is true, and Disconnect clears it.
	 */
	boolean hasBeenDisconnectedOnError = false;

	/**
	 * The failure counter is compared before it is incremented, so a read loop gives up on the
	 * 22nd consecutive failed read, when the old value is 21. With FRWD's 250 ms sleep per
	 * failure, that is roughly 5.5 s of silence.
	 */
	static final int MAX_NULL_READS_ACCEPTED = 20;
	/**
	 * The serial type's prefix is handed to serialConnector.SetParams in SetConnectionParams.
	 */
	static final String BT_DEV_PREFIX_ZEPHYR = "HXM";
	static final String BT_DEV_PREFIX_GENERIC = "HRM ";
	static final String BT_DEV_PREFIX_POLAR = "Polar ";
	static final String BT_DEV_PREFIX_FRWD = "FRWD_";

	/**
	 * AutoReconnect connects only when its counter is a multiple of 20 and below 900. That gives
	 * attempts at counts 20, 40, up to 880, which is 44 attempts before it stops trying.
	 */
	static final int MAX_AUTO_RECONNECT_TRIES = 900;
	static final int TRY_AUTO_RECONNECT_EVERY = 20;
	int autoReconnectTry = 0;
	/**
	 * Decides which connect method ConnectBluetooth tries first. It starts true only for Zephyr
	 * and is flipped when the first attempt fails.
	 */
	boolean alternativeConnectionMethod = true;

	public static HeartRateProvider GetInstance() {
		if (instance == null)
			instance = new HeartRateProvider();
		return instance;
	}

	/**
	 * If shutdown was already requested, serialConnector stays null. SetConnectionParams,
	 * bluetoothLoop, ConnectBluetooth, Disconnect and the serial path of AutoReconnect then all
	 * return early.
	 */
	private HeartRateProvider() {
		if (ThisApplication.shutdownRequested)
			return;
		serialConnector = new SerialConnector();
	}

	/**
	 * Enables the adapter only when it is off, and records that in weHaveEnabledBluetooth so that
	 * stopBluetooth turns off only what this class turned on. With waitUntilEnabled it polls up to
	 * 100 times at 100 ms intervals, at most about 10 s, and then sleeps a further 1 s whether or
	 * not the adapter came up. Interrupts during these sleeps are ignored.
	 */
	public void startBluetooth(boolean waitUntilEnabled) {
		// get the BluetoothAdapter
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// could we access a BluetoothAdapter?
		if (bluetoothAdapter != null) {
			// is BluetoothAdapter currently NOT enabled?
			if (bluetoothAdapter.isEnabled() == false) {
				bluetoothAdapter.enable();
				weHaveEnabledBluetooth = true;
				if (waitUntilEnabled) {
					for (int i = 0; i < 100; i++) {
						if (bluetoothAdapter.isEnabled())
							break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless startBluetooth turned the adapter on. It clears the flag after
	 * disabling, so a repeated call does not disable again.
	 */
	private void stopBluetooth() {
		if (weHaveEnabledBluetooth) {
			// get the BluetoothAdapter
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			// could we access a BluetoothAdapter?
			if (bluetoothAdapter != null) {
				// is BluetoothAdapter currently enabled?
				if (bluetoothAdapter.isEnabled() == true) {
					bluetoothAdapter.disable();
					weHaveEnabledBluetooth = false;
				}
			}
		}
	}

	/**
	 * True for the four classic Bluetooth serial types, which all share serialConnector and
	 * bluetoothLoop.
	 */
	public boolean isBluetooth2HRM() {
		return HRM_TYPE_ZEPHYR.equals(hrmType) || HRM_TYPE_POLAR.equals(hrmType)
				|| HRM_TYPE_FRWD.equals(hrmType) || HRM_TYPE_GENERIC.equals(hrmType);
	}

	public boolean isAntHRM() {
		return HRM_TYPE_ANT_PLUS.equals(hrmType);
	}

	public boolean isBLEHRM() {
		return HRM_TYPE_BLE.equals(hrmType);
	}

	/**
	 * Connection state comes from the transport that belongs to hrmType. A null manager or
	 * connector counts as disconnected.
	 */
	public boolean IsConnected() {
		if (isAntHRM()) {
			return ant2SensorManager != null && ant2SensorManager.isConnected();
		} else if (isBLEHRM()) {
			return bleIsConnected();
		} else {
			if (serialConnector == null)
				return false;
			return serialConnector.IsConnected();
		}
	}

	/**
	 * The HasHeartRate gate fails for ANT or BLE without a connected heart rate sensor. For BLE a
	 * heart rate device must also be connected; the other types fall back to the overall
	 * IsConnected.
	 */
	public boolean hrmIsConnected() {
		if (!HasHeartRate())
			return false;

		if (isBLEHRM()) {
			return bleSensorManager != null && bleSensorManager.isConnected()
					&& bleSensorManager
							.hasConnectedType(BLEDeviceType.heartRate);
		} else {
			return IsConnected();
		}
	}

	/**
	 * Gated by HasCadence. For ANT that gate needs a cadence or speed-and-cadence sensor, so a
	 * speed-only ANT sensor yields false even though speed is listed below. For BLE the gate needs
	 * a cadence-type sensor or a heart rate driver that reports cadence.
	 */
	public boolean cscIsConnected() {
		if (!HasCadence())
			return false;

		if (isBLEHRM()) {
			return (bleSensorManager != null) && bleSensorManager.isConnected()
					&& bleSensorManager.hasConnectedType(
							BLEDeviceType.cadence,
							BLEDeviceType.speedAndCadence,
							BLEDeviceType.speed,
							BLESensorManager.BLEDeviceType.runningSpeedAndCadence);
		} else if (isAntHRM()) {
			return ant2SensorManager != null
					&& ant2SensorManager.isConnected()
					&& ant2SensorManager.hasConnectedType(
							ANTDeviceType.cadence,
							ANTDeviceType.speedAndCadence,
							ANTDeviceType.speed);

		} else {
			return IsConnected();
		}
	}

	/**
	 * HasSpO2 returns false for every type except BLE, so non-BLE types always yield false here.
	 */
	public boolean oximeterIsConnected() {
		if (!HasSpO2())
			return false;
		if (isBLEHRM()) {
			return (bleSensorManager != null) && bleSensorManager.isConnected()
					&& bleSensorManager
							.hasConnectedType(BLEDeviceType.oximeter);
		} else {
			return IsConnected();
		}
	}

	/**
	 * Stamps the sample with wall-clock milliseconds and marks it as not coming from the oximeter.
	 * bleLoop sets the oximeter flag again right after calling this.
	 */
	public void SetCurrentHeartRate(int hr) {
		currentHeartRate = hr;
		heartRateFromOximeter = false;
		lastHeartRateSampleTimeStamp = Calendar.getInstance()
				.getTimeInMillis();
	}

	/**
	 * Example: a sample stamped at t is still valid at t+60000, because the check is strictly
	 * greater than, and invalid from t+60001.
	 */
	public boolean HeartRateIsValid() {
		long tick = Calendar.getInstance().getTimeInMillis();
		if ((tick - lastHeartRateSampleTimeStamp) > HR_VALIDITY_TICKS)
			return false;

		return true;
	}

	public int GetCurrentHeartRate() {
		return currentHeartRate;
	}

	public int GetCurrentSpO2() {
		return currentSpO2;
	}

	/**
	 * For BLE, a dedicated cadence sensor counts, as does any connected heart rate driver whose
	 * hasCadence is true. The cast assumes drivers of the heart rate type are BLEHeartRateDriver.
	 */
	public boolean HasCadence() {
		if (hrmType.equals(HRM_TYPE_BLE)) {
			if (bleSensorManager == null)
				return false;
			if (bleSensorManager.hasConnectedType(
					BLEDeviceType.speedAndCadence, BLEDeviceType.cadence,
					BLESensorManager.BLEDeviceType.runningSpeedAndCadence))
				return true;
			List<BLEDeviceTypeDriver> hrmDrivers = bleSensorManager
					.getConnectedDeviceTypeDriversForType(BLEDeviceType.heartRate);
			for (BLEDeviceTypeDriver driver : hrmDrivers) {
				BLEHeartRateDriver hrmDriver = (BLEHeartRateDriver) driver;
				if (hrmDriver.hasCadence())
					return true;
			}
			return false;
		} else if (isAntHRM()) {
			return ant2SensorManager != null
					&& ant2SensorManager.hasConnectedType(
							ANTDeviceType.cadence,
							ANTDeviceType.speedAndCadence);

		} else {
			// Among the serial types only Zephyr reports cadence, and this holds even when it is
			// not connected.
			return hrmType.equals(HRM_TYPE_ZEPHYR);
		}
	}

	public boolean HasSpO2() {
		if (hrmType.equals(HRM_TYPE_BLE)) {
			if (bleSensorManager == null)
				return false;
			if (bleSensorManager.hasConnectedType(BLEDeviceType.oximeter))
				return true;
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Zephyr counts as having distance regardless of connection state. BLE and ANT need a
	 * connected speed-capable sensor; a cadence-only sensor does not qualify.
	 */
	public boolean HasDistance() {
		if (hrmType.equals(HRM_TYPE_ZEPHYR))
			return true;
		if (hrmType.equals(HRM_TYPE_BLE)) {
			if (bleSensorManager == null)
				return false;
			if (bleSensorManager.hasConnectedType(
					BLEDeviceType.speedAndCadence, BLEDeviceType.speed,
					BLESensorManager.BLEDeviceType.runningSpeedAndCadence))
				return true;
		}
		if (hrmType.equals(HRM_TYPE_ANT_PLUS)) {
			if (ant2SensorManager == null)
				return false;
			if (ant2SensorManager.hasConnectedType(
					ANTDeviceType.speedAndCadence, ANTDeviceType.speed))
				return true;
		}
		return false;
	}

	/**
	 * Speed and distance come from the same sensors, so availability is identical.
	 */
	public boolean HasSpeed() {
		return HasDistance();
	}

	/**
	 * The serial types always return true here, even when disconnected. Only ANT and BLE check for
	 * a connected heart rate sensor.
	 */
	public boolean HasHeartRate() {
		if (isAntHRM()) {
			if (ant2SensorManager == null)
				return false;
			if (!ant2SensorManager.hasConnectedType(ANTDeviceType.heartRate))
				return false;
		}
		if (isBLEHRM()) {
			if (bleSensorManager == null)
				return false;
			if (!bleSensorManager.hasConnectedType(BLEDeviceType.heartRate))
				return false;
		}
		return true;
	}

	public double GetCurrentCadence() {
		return currentCadence;
	}

	public double GetSpeed() {
		return speed;
	}

	public double GetDistance() {
		return distance;
	}

	/**
	 * The loops write these percentages. The BLE and ANT loops accept only values from 0 to 100,
	 * while the Zephyr and Polar branches copy the handler value directly.
	 */
	public byte GetBatteryPercent() {
		return batteryPercentHR;
	}

	public byte GetBatteryPercentCSC() {
		return batteryPercentCSC;
	}

	public byte GetBatteryPercentOximeter() {
		return batteryPercentOximeter;
	}

	/**
	 * Copies and clears under one lock, so a timestamp appended concurrently lands in either this
	 * batch or the next, never both and never neither. Returns an empty vector when nothing has
	 * arrived.
	 */
	public Vector<Long> GetAndResetHeartBeatTimestamps() {
		Vector<Long> v = new Vector<Long>();
		synchronized (heartBeatTimestamps) {
			Iterator<Long> i = heartBeatTimestamps.iterator();
			while (i.hasNext()) {
				Long l = i.next();
				v.add(l);
			}
			heartBeatTimestamps.clear();
		}
		return v;
	}

	/**
	 * Ignored entirely, with hrmType unchanged, when serialConnector is null. It must be called
	 * before Connect, which dispatches on hrmType. Types without a serial prefix still pass one:
	 * for ANT+ or BLE the prefix stays null, so the Polar prefix is handed to SetParams.
	 */
	public void SetConnectionParams(String connectionType) {
		if (serialConnector == null)
			return;

		hrmType = connectionType;

		boolean isZephyr = connectionType.equals(HRM_TYPE_ZEPHYR);
		String bluetoothDeviceNamePrefix = null;

		if (isZephyr) {
			bluetoothDeviceNamePrefix = BT_DEV_PREFIX_ZEPHYR;
		} else if (connectionType.equals(HRM_TYPE_FRWD)) {
			bluetoothDeviceNamePrefix = BT_DEV_PREFIX_FRWD;
		} else if (connectionType.equals(HRM_TYPE_POLAR)) {
			bluetoothDeviceNamePrefix = BT_DEV_PREFIX_POLAR;
		} else if (connectionType.equals(HRM_TYPE_GENERIC)) {
			bluetoothDeviceNamePrefix = BT_DEV_PREFIX_GENERIC;
		}
		String deviceNamePrefixes[] = new String[1];
		if (bluetoothDeviceNamePrefix != null) {
			deviceNamePrefixes[0] = bluetoothDeviceNamePrefix;
		} else {
			deviceNamePrefixes[0] = BT_DEV_PREFIX_POLAR;
		}

		serialConnector.SetParams(deviceNamePrefixes[0]);
	}

	/**
	 * Entry point of the listen thread. The loop is chosen once, from hrmType at the time the
	 * thread starts.
	 */
	public void run() {
		if (isBluetooth2HRM())
			bluetoothLoop();
		else if (isAntHRM())
			antLoop();
		else if (isBLEHRM())
			bleLoop();
	}

	/**
	 * Polls the BLE drivers once a second and copies their values into the shared fields until a
	 * disconnect or shutdown is requested.
	 */
	private void bleLoop() {
		hasBeenDisconnectedOnError = false;
		if (bleSensorManager == null)
			return;

		while (!doDisconnect && !ThisApplication.shutdownRequested) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// The flags are rechecked after the sleep, so an interrupt from Disconnect ends the
			// loop without another poll.
			if (doDisconnect || ThisApplication.shutdownRequested)
				break;

			List<BLEHeartRateDriver> hrmDrivers = bleSensorManager
					.getConnectedDeviceTypeDriversForType(BLEDeviceType.heartRate);
			for (BLEHeartRateDriver hrmDriver : hrmDrivers) {
				int v = hrmDriver.getHeartRate();
				// Readings of 30 or below, or 250 or above, are dropped. They leave the previous
				// value and its timestamp untouched, so a value that keeps being rejected becomes
				// invalid after 60 s.
				if (v > 30 && v < 250)
					SetCurrentHeartRate(v);

				// This local array shadows the field, which is why the shared vector is reached
				// through this.
				Long[] heartBeatTimestamps = hrmDriver
						.getAndResetRRIntervals();
				if (heartBeatTimestamps != null) {
					synchronized (this.heartBeatTimestamps) {
						for (Long l : heartBeatTimestamps) {
							this.heartBeatTimestamps.add(l);
						}
					}
				}

				// Cadence from a heart rate strap; a cadence sensor processed later in the same
				// pass overwrites it.
				if (hrmDriver.hasCadence())
					currentCadence = hrmDriver.getCadence();
			}

			// One timestamp serves the whole pass, so every staleness check in this pass uses the
			// same reference time.
			long tick = System.currentTimeMillis();

			List<BLECadenceAndSpeedDriver> cadenceDrivers = bleSensorManager
					.getConnectedDeviceTypeDriversForType(
							BLEDeviceType.speedAndCadence,
							BLEDeviceType.speed, BLEDeviceType.cadence);
			for (BLECadenceAndSpeedDriver cadenceDriver : cadenceDrivers) {
				// A stale driver zeroes only the quantities it provides and is then skipped.
				// Example: tick 10000 and data timestamp 6000 give 4000 > 3500, so it is stale.
				// With several drivers, the last one in the list wins.
				if ((tick - cadenceDriver.getSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					if (cadenceDriver.hasCrankCadence())
						currentCadence = 0;
					if (cadenceDriver.hasWheelSpeed())
						speed = 0;
					if (cadenceDriver.hasDistanceRaw())
						distance = 0;
					continue;
				}
				if (cadenceDriver.hasCrankCadence())
					currentCadence = cadenceDriver.getCrankCadence();
				if (cadenceDriver.hasWheelSpeed())
					speed = cadenceDriver.getWheelSpeed();
				if (cadenceDriver.hasDistanceRaw())
					distance = cadenceDriver.getDistanceRaw();
			}

			List<BLERunningCadenceAndSpeedDriver> runningCadenceDrivers = bleSensorManager
					.getConnectedDeviceTypeDriversForType(BLESensorManager.BLEDeviceType.runningSpeedAndCadence);
			for (BLERunningCadenceAndSpeedDriver cadenceDriver : runningCadenceDrivers) {
				// Running sensors get the same staleness and capability rules as the cycling ones
				// above, and they can overwrite those values.
				if ((tick - cadenceDriver.getSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					if (cadenceDriver.hasCrankCadence())
						currentCadence = 0;
					if (cadenceDriver.hasWheelSpeed())
						speed = 0;
					if (cadenceDriver.hasDistanceRaw())
						distance = 0;
					continue;
				}
				if (cadenceDriver.hasCrankCadence())
					currentCadence = cadenceDriver.getCrankCadence();
				if (cadenceDriver.hasWheelSpeed())
					speed = cadenceDriver.getWheelSpeed();
				if (cadenceDriver.hasDistanceRaw())
					distance = cadenceDriver.getDistanceRaw();
			}

			List<BLEOximeterDriver> oximeterDrivers = bleSensorManager
					.getConnectedDeviceTypeDriversForType(BLEDeviceType.oximeter);
			for (BLEOximeterDriver oximeterDriver : oximeterDrivers) {
				// A stale oximeter zeroes SpO2 and its pulse but leaves currentHeartRate alone.
				if ((tick - oximeterDriver.getSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					currentSpO2 = 0;
					currentOximeterHeartRate = 0;
					continue;
				}
				currentSpO2 = oximeterDriver.getSpO2();
				currentOximeterHeartRate = oximeterDriver.getHeartRate();
				// Oximeter pulse is used only when no strap heart rate sample has arrived for 60 s,
				// so a strap always takes precedence.
				if (currentOximeterHeartRate > 0 && (heartRateFromOximeter || !HeartRateIsValid())) {
					SetCurrentHeartRate(currentOximeterHeartRate);
					// Keeping this flag set lets the next pass keep using the oximeter pulse even
					// though the sample just stored makes HeartRateIsValid true again.
					heartRateFromOximeter = true;
				}
			}

			// Battery is read from the first connected driver (index 0) of the type. Out-of-range
			// values such as -1 leave the previous percentage in place.
			BLEDeviceTypeDriver driver = bleSensorManager
					.getConnectedDeviceTypeDriverOfType(0,
							BLEDeviceType.heartRate);
			if (driver != null) {
				int batt = driver.getBatteryLevel();
				if (batt >= 0 && batt <= 100)
					batteryPercentHR = (byte) batt;
			}

			driver = bleSensorManager.getConnectedDeviceTypeDriverOfType(
					0,
					BLESensorManager.BLEDeviceType.speedAndCadence,
					BLESensorManager.BLEDeviceType.speed,
					BLESensorManager.BLEDeviceType.cadence,
					BLESensorManager.BLEDeviceType.runningSpeedAndCadence);
			if (driver != null) {
				int batt = driver.getBatteryLevel();
				if (batt >= 0 && batt <= 100)
					batteryPercentCSC = (byte) batt;
			}

			driver = bleSensorManager.getConnectedDeviceTypeDriverOfType(
					0,
					BLESensorManager.BLEDeviceType.oximeter);
			if (driver != null) {
				int batt = driver.getBatteryLevel();
				if (batt >= 0 && batt <= 100)
					batteryPercentOximeter = (byte) batt;
			}

			// When every configured sensor is connected, the AutoReconnect counter restarts from
			// zero.
			if (bleSensorManager.allConnected())
				autoReconnectTry = 0;
		}

		if (!doDisconnect && !ThisApplication.shutdownRequested)
			hasBeenDisconnectedOnError = true;

		// The manager is disconnected before the flag is cleared, so ConnectBluetooth's
		// in-progress guard, which checks that flag, stays effective until teardown is done.
		bleSensorManager.disconnect();
		doDisconnect = false;
	}

	/**
	 * Same polling scheme as bleLoop, for ANT drivers. There is no flag check after the sleep, so
	 * one more poll can follow a disconnect request.
	 */
	private void antLoop() {
		hasBeenDisconnectedOnError = false;
		if (ant2SensorManager == null)
			return;

		while (!doDisconnect && !ThisApplication.shutdownRequested) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			List<ANTHeartRateDriver> hrmDrivers = ant2SensorManager
					.getConnectedDeviceTypeDriversForType(ANTDeviceType.heartRate);
			for (ANTHeartRateDriver hrmDriver : hrmDrivers) {
				int v = hrmDriver.getHeartRate();
				if (v > 30 && v < 250)
					SetCurrentHeartRate(v);

				Long[] heartBeatTimestamps = hrmDriver
						.getAndResetRRIntervals();
				if (heartBeatTimestamps != null) {
					synchronized (this.heartBeatTimestamps) {
						for (Long l : heartBeatTimestamps)
							this.heartBeatTimestamps.add(l);
					}
				}

			}

			long tick = System.currentTimeMillis();

			List<ANTCadenceDriver> cadenceDrivers = ant2SensorManager
					.getConnectedDeviceTypeDriversForType(ANTDeviceType.cadence);
			for (ANTCadenceDriver cadenceDriver : cadenceDrivers) {
				if ((tick - cadenceDriver.getSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					// Only the cadence is zeroed when an ANT cadence sensor goes stale.
					currentCadence = 0;
					continue;
				}
				currentCadence = cadenceDriver.getCadence();
			}
			List<ANTSpeedDriver> speedDrivers = ant2SensorManager
					.getConnectedDeviceTypeDriversForType(ANTDeviceType.speed);
			for (ANTSpeedDriver speedDriver : speedDrivers) {
				if ((tick - speedDriver.getSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					speed = 0;
					continue;
				}
				speed = speedDriver.getWheelSpeed();
				// Distance is updated only from fresh data; when the speed data goes stale, speed
				// is zeroed but the last distance is kept.
				distance = speedDriver.getDistanceRaw();
			}
			List<ANTSpeedAndCadenceDriver> scDrivers = ant2SensorManager
					.getConnectedDeviceTypeDriversForType(ANTDeviceType.speedAndCadence);
			for (ANTSpeedAndCadenceDriver scDriver : scDrivers) {
				// Cadence and speed carry separate timestamps. Cadence is handled first, so the
				// continue on stale speed still leaves the cadence updated.
				if ((tick - scDriver.getCadenceSensorDataTimestamp()) > CAD_VALIDITY_TICKS)
					currentCadence = 0;
				else
					currentCadence = scDriver.getCadence();
				if ((tick - scDriver.getSpeedSensorDataTimestamp()) > CAD_VALIDITY_TICKS) {
					speed = 0;
					continue;
				}
				speed = scDriver.getWheelSpeed();
				distance = scDriver.getDistanceRaw();
			}
			// Battery is taken from the first connected driver of each group; values outside 0 to
			// 100 are ignored.
			ANTDeviceTypeDriver driver = ant2SensorManager
					.getConnectedDeviceTypeDriverOfType(0,
							ANTDeviceType.heartRate);
			if (driver != null) {
				int batt = driver.getBatteryLevel();
				if (batt >= 0 && batt <= 100)
					batteryPercentHR = (byte) batt;
			}
			driver = ant2SensorManager.getConnectedDeviceTypeDriverOfType(
					0,
					ANTDeviceType.cadence, ANTDeviceType.speedAndCadence,
					ANTDeviceType.speed);
			if (driver != null) {
				int batt = driver.getBatteryLevel();
				if (batt >= 0 && batt <= 100)
					batteryPercentCSC = (byte) batt;
			}
		}

		if (!doDisconnect && !ThisApplication.shutdownRequested)
			hasBeenDisconnectedOnError = true;

		ant2SensorManager.disconnect();
		doDisconnect = false;
	}

	private boolean bleIsConnected() {
		if (bleSensorManager == null)
			return false;
		return bleSensorManager.isConnected();
	}

	/**
	 * Runs only on an already-connected serial link. The outer loop resets the failure counter
	 * after every successful read. The inner loop retries until a read succeeds (break to the
	 * outer loop) or until it gives up or a stop is requested (break readLoop).
	 */
	private void bluetoothLoop() {
		if (serialConnector == null)
			return;

		if (!serialConnector.IsConnected())
			return;

		hasBeenDisconnectedOnError = false;

		readLoop:
		while (true) {
			int nullLinesReadCounter = 0;

			while (true) {
				if (doDisconnect || ThisApplication.shutdownRequested)
					break readLoop;

				// hrmType is reread on every pass rather than cached.
				if (HRM_TYPE_FRWD.equals(hrmType)) {
					String s = serialConnector.ReadLine();
					// Rechecked after the read, so a disconnect requested during the read exits
					// before the line is interpreted.
					if (doDisconnect || ThisApplication.shutdownRequested)
						break readLoop;

					if (s != null) {
						InterpretFRWDSentence(s);
						break;
					}

					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
					}

					// Example: after 21 failed reads the counter holds 21. The 22nd failure
					// compares 21 > 20, which triggers the exit and leaves the counter at 22.
					if (nullLinesReadCounter++ > MAX_NULL_READS_ACCEPTED
							|| doDisconnect
							|| ThisApplication.shutdownRequested) {
						// Only an exhausted counter marks the loss as an error; a requested stop
						// or shutdown does not.
						if (nullLinesReadCounter > MAX_NULL_READS_ACCEPTED) {
							hasBeenDisconnectedOnError = true;
							autoReconnectTry = 0;
						}
						break readLoop;
					}

				} else if (HRM_TYPE_ZEPHYR.equals(hrmType)) {
					// Unlike FRWD, there is no sleep between failed block reads. Giving up here
					// sets doDisconnect instead of breaking directly, and it sets the error flag
					// whichever of the three conditions triggered.
					if (zephyrHandler.ReadBlock(serialConnector)) {
						int v = zephyrHandler.heartRate;
						if (v > 30 && v < 250)
							SetCurrentHeartRate(v);

						double c = zephyrHandler.cadence;
						// Cadence accepts 0 up to but not including 250. The battery, speed and
						// distance values below are copied without range checks.
						if (c >= 0 && c < 250)
							currentCadence = c;

						batteryPercentHR = zephyrHandler.batteryCharge;
						speed = zephyrHandler.speed;
						distance = zephyrHandler.distance;

						synchronized (heartBeatTimestamps) {
							for (Long l : zephyrHandler.heartBeatTimeStamps)
								heartBeatTimestamps.add(l);
						}
						break;
					} else {
						// doDisconnect ends the loop on the next pass
						if (nullLinesReadCounter++ > MAX_NULL_READS_ACCEPTED
								|| doDisconnect
								|| ThisApplication.shutdownRequested) {
							hasBeenDisconnectedOnError = true;
							autoReconnectTry = 0;
							doDisconnect = true;
						}
					}

				} else if (HRM_TYPE_POLAR.equals(hrmType)) {
					if (polarHandler.ReadBlock(serialConnector)) {
						// Polar gives up after at least three reported losses of skin contact,
						// even though the block itself was read.
						if (polarHandler.skinContactLostCount >= 3) {
							// too much, we will simulate a state as if
							// the connection was lost
							hasBeenDisconnectedOnError = true;
							autoReconnectTry = 0;
							polarHandler.skinContactLostCount = 0;
							doDisconnect = true;
							// continue returns to the top of the inner loop, where the
							// doDisconnect just set breaks out of readLoop.
							continue;
						}
						int v = polarHandler.heartRate;
						if (v > 30 && v < 250)
							SetCurrentHeartRate(v);
						batteryPercentHR = polarHandler.batteryPercentage;
						synchronized (heartBeatTimestamps) {
							for (Long l : polarHandler.heartBeatTimeStamps)
								heartBeatTimestamps.add(l);
						}
						break;
					} else {
						// Resets the skin contact counter as well, so a later connection starts
						// from zero.
						if (nullLinesReadCounter++ > MAX_NULL_READS_ACCEPTED
								|| doDisconnect
								|| ThisApplication.shutdownRequested) {
							hasBeenDisconnectedOnError = true;
							autoReconnectTry = 0;
							polarHandler.skinContactLostCount = 0;
							doDisconnect = true;
						}
					}
				} else if (HRM_TYPE_GENERIC.equals(hrmType)) {
					// The generic line's content is not interpreted. A non-null line only proves
					// the link is alive and resets the failure counter.
					String s = serialConnector.ReadLine();
					if (doDisconnect || ThisApplication.shutdownRequested)
						break readLoop;

					if (s != null) {
						break;
					}

					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
					}

					if (nullLinesReadCounter++ > MAX_NULL_READS_ACCEPTED
							|| doDisconnect
							|| ThisApplication.shutdownRequested) {
						if (nullLinesReadCounter > MAX_NULL_READS_ACCEPTED) {
							hasBeenDisconnectedOnError = true;
							autoReconnectTry = 0;
						}
						break readLoop;
					}

				}
			}
		}
		// Every exit path reaches this point, so the link is closed and the request flag cleared
		// however the loop ended.
		serialConnector.Disconnect();
		doDisconnect = false;
	}

	/**
	 * Parses one FRWD sentence and ignores it unless it matches. The heart rate goes to this
	 * provider; altitude, air pressure and temperature are forwarded to their own provider
	 * singletons, each only when it lies inside the open ranges checked below.
	 */
	private void InterpretFRWDSentence(String s) {
		FRWDHandler sen = new FRWDHandler(s);
		if (sen.Matches()) {
			int v = sen.heartRate;
			if (v > 30 && v < 250)
				SetCurrentHeartRate(v);

			int alt = sen.altitude;
			if (alt > -1000 && alt < 10000)
				AirPressureProvider.GetInstance().SetCurrentBarometricAltitude(
						alt);
			float airpress = sen.airPressure;
			if (airpress > 200 && airpress < 8000) {
				AirPressureProvider.GetInstance().SetCurrentAirPressure(
						airpress);
			}

			float airTemp = sen.temperature;
			if (airTemp > -50 && airTemp < 100) {
				TemperatureProvider.GetInstance().SetCurrentTemperature(airTemp);
			}
		}
	}

	/**
	 * Returns false for a type string outside the known six.
	 */
	public boolean Connect() {
		if (isBluetooth2HRM()) {
			return ConnectBluetooth();
		} else if (isAntHRM())
			return ConnectAnt();
		else if (isBLEHRM())
			return ConnectBLE();
		else
			return false;
	}

	/**
	 * Enables the adapter, creates the manager if supported, checks BLE support, connects the
	 * devices and starts the listen thread. The thread is started even when no device has
	 * connected yet, and the return value reflects only the current connection state.
	 */
	private boolean ConnectBLE() {
		/*
		 * Enable Bluetooth if it isn't already enabled
		 */
		startBluetooth(true);

		// init BLE sensor manager
		initBLE();
		if (!BluetoothLEHeartRateManager.checkSupportForBLEAndShowToast())
			return false;

		if (bleSensorManager == null)
			return false;

		bleSensorManager.connectDevices();

		// A live thread is reused, so repeated Connect calls never start a second loop.
		if (listenThread == null || !listenThread.isAlive()) {
			listenThread = new Thread(this);
			listenThread.setName("heartRateProvider");
			listenThread.start();
		}

		return bleIsConnected();
	}

	/**
	 * Differs from scanForLEDevices only in the string passed to scanForLeDevices.
	 */
	public void scanForNewBLEDevices() {
		if (!BluetoothLEHeartRateManager.checkSupportForBLEAndShowToast())
			return;
		startBluetooth(true);
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.scanForLeDevices(true, "addNewBLEDevice");
	}

	/**
	 * Does not create the ANT manager, so this does nothing until an ANT method that calls initANT
	 * has run.
	 */
	public void scanForNewANTDevices() {
		if (ant2SensorManager != null)
			ant2SensorManager.scanForDevices("addNewANTDevice");
	}

	public void scanForLEDevices() {
		if (!BluetoothLEHeartRateManager.checkSupportForBLEAndShowToast())
			return;
		startBluetooth(true);
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.scanForLeDevices(true,
					"setLEHRMDeviceAndShowHRMConfigDialog");
	}

	/**
	 * Uses the CSC support check but passes the same string as the heart rate scan.
	 */
	public void scanForLECSCDevices() {
		if (!BluetoothLECSCManager.checkSupportForBLEAndShowToast())
			return;
		startBluetooth(true);
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.scanForLeDevices(true,
					"setLEHRMDeviceAndShowHRMConfigDialog");
	}

	public void scanForLEOximeterDevices() {
		if (!BluetoothLEOximeterManager.checkSupportForBLEAndShowToast())
			return;
		startBluetooth(true);
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.scanForLeDevices(true,
					"setLEOximeterDeviceAndShowHRMConfigDialog");
	}

	/**
	 * Creates and initializes the ANT manager once, with no capability check.
	 */
	private void initANT() {
		if (ant2SensorManager == null) {
			ant2SensorManager = new ANT2SensorManager();
			ant2SensorManager.init();
		}
	}

	/**
	 * Without platform BLE support the manager stays null, and every BLE method treats null as no
	 * sensors.
	 */
	private void initBLE() {
		if (bleSensorManager == null) {
			if (BLESensorManager.hasSupportForBLE()) {
				bleSensorManager = new BLESensorManager();
				bleSensorManager.init();
			}
		}
	}

	/**
	 * Returns an empty array rather than null when no manager exists.
	 */
	public ANTDeviceDescriptor[] listANTDevices() {
		initANT();
		if (ant2SensorManager == null)
			return new ANTDeviceDescriptor[0];
		return ant2SensorManager.listOfDevices();
	}

	public BLEDeviceDescriptor[] listBLEDevices() {
		initBLE();
		if (bleSensorManager == null)
			return new BLEDeviceDescriptor[0];
		return bleSensorManager.listOfDevices();
	}

	/**
	 * Returns the name of the first connected descriptor (index 0) matching any of the given
	 * types. Returns null when BLE is unsupported or nothing matches.
	 */
	public String getNameOfFirstConnectedBLESensorOfType(BLEDeviceType... type) {

		initBLE();
		if (bleSensorManager == null)
			return null;

		BLEDeviceDescriptor desc = bleSensorManager
				.getConnectedDeviceDescriptorOfType(0, type);
		if (desc == null)
			return null;
		return desc.getDeviceName();
	}

	/**
	 * Creates the manager on demand, so devices can be configured before any connection attempt.
	 */
	public void addBLEDevice(BLEDeviceDescriptor dev) {
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.addDevice(dev);
	}

	public void removeBLEDevice(BLEDeviceDescriptor dev) {
		initBLE();
		if (bleSensorManager != null)
			bleSensorManager.removeDevice(dev);
	}

	public void addANTDevice(ANTDeviceDescriptor dev) {
		initANT();
		if (ant2SensorManager != null)
			ant2SensorManager.addDevice(dev);
	}

	public void removeANTDevice(ANTDeviceDescriptor dev) {
		initANT();
		if (ant2SensorManager != null)
			ant2SensorManager.removeDevice(dev);
	}

	/**
	 * Returns true at once if already connected. Otherwise the listen thread is started only after
	 * connectDevices leaves the manager connected.
	 */
	private boolean ConnectAnt() {
		initANT();
		if (ant2SensorManager.isConnected())
			return true;

		ant2SensorManager.connectDevices();
		if (!ant2SensorManager.isConnected())
			return false;

		if (listenThread == null || !listenThread.isAlive()) {
			listenThread = new Thread(this);
			listenThread.setName("heartRateProvider");
			listenThread.start();
		}

		return true;

	}

	/**
	 * Refuses while doDisconnect is still set, because the previous loop has not finished tearing
	 * down. Example for Zephyr: Connect(true) is tried first and, if it fails, Connect(false);
	 * other types try false first. A new thread is started unconditionally, since this point is
	 * reached only when the link was not connected.
	 */
	private boolean ConnectBluetooth() {
		/*
		 * Enable Bluetooth if it isn't already enabled
		 */
		startBluetooth(true);

		if (serialConnector == null)
			return false;

		if (serialConnector.IsConnected())
			return true;

		if (doDisconnect) {
			MessageBox
					.show("Cannot connect while not completely disconnected from HRM.");
			return false;
		}

		alternativeConnectionMethod = HRM_TYPE_ZEPHYR.equals(hrmType);
		if (!serialConnector.Connect(alternativeConnectionMethod)) {
			alternativeConnectionMethod = !alternativeConnectionMethod;
			if (!serialConnector.Connect(alternativeConnectionMethod))
				return false;
		}

		if (!serialConnector.IsConnected())
			return false;

		listenThread = new Thread(this);
		listenThread.setName("heartRateProvider");
		listenThread.start();

		return true;
	}

	/**
	 * Returns null when nothing is connected. For BLE it lists the names of the connected
	 * descriptors; otherwise the single element is the type string itself.
	 */
	public String[] describeConnectedSensors() {
		if (!IsConnected())
			return null;
		List<String> sl = new LinkedList<String>();
		if (isBLEHRM() && bleSensorManager != null) {
			for (BLEDeviceDescriptor desc : bleSensorManager.listOfDevices()) {
				if (desc.isConnected())
					sl.add(desc.getDeviceName());
			}
		} else
			sl.add(hrmType);
		return sl.toArray(new String[0]);
	}

	/**
	 * ANT does nothing. BLE counts every call regardless of state, and bleLoop resets the count
	 * when all sensors are connected. The serial path counts only while a loop has ended on error
	 * and nothing is connected or being torn down. Example: after an error, the 20th qualifying
	 * call runs Connect.
	 */
	public void AutoReconnect() {
		if (isAntHRM()) {

		} else if (isBLEHRM()) {
			autoReconnectTry++;
			if (autoReconnectTry >= MAX_AUTO_RECONNECT_TRIES)
				return;
			if (autoReconnectTry % TRY_AUTO_RECONNECT_EVERY != 0)
				return;
			if (bleSensorManager != null)
				bleSensorManager.autoReconnect();
		} else {
			if (serialConnector == null)
				return;
			if (!hasBeenDisconnectedOnError)
				return;
			if (serialConnector.IsConnected())
				return;
			if (ThisApplication.shutdownRequested || doDisconnect)
				return;

			autoReconnectTry++;
			if (autoReconnectTry >= MAX_AUTO_RECONNECT_TRIES)
				return;
			if (autoReconnectTry % TRY_AUTO_RECONNECT_EVERY != 0)
				return;

			Connect();
		}
	}

	/**
	 * Static, so it survives Shutdown's reset of the instance; stopBluetooth consults it.
	 */
	private static boolean weHaveEnabledBluetooth = false;

	/**
	 * The untimed join returns only once the loop exits. Since doDisconnect is not yet set here,
	 * that needs ThisApplication.shutdownRequested set or, for the serial types, the read loop
	 * giving up. Afterwards the connections and managers are torn down and the adapter is turned
	 * off if this class enabled it.
	 */
	public void Shutdown() {
		try {
			if (listenThread != null) {
				listenThread.interrupt();
				listenThread.join();
				listenThread = null;
			}
		} catch (Exception e) {
		}

		instance = null;
		Disconnect();
		if (ant2SensorManager != null)
			ant2SensorManager.shutdown();
		if (bleSensorManager != null)
			bleSensorManager.shutdown();

		stopBluetooth();
	}

	/**
	 * Sets doDisconnect only when some transport reports connected. It then interrupts the thread
	 * to cut short its sleep, waits at most 5 s, and disconnects every transport directly as well.
	 * Clearing the error flag at the end stops the serial path of AutoReconnect from reconnecting
	 * after a requested disconnect.
	 */
	public void Disconnect() {
		if (serialConnector == null)
			return;

		if (!serialConnector.IsConnected()) {
			if (ant2SensorManager == null || !ant2SensorManager.isConnected()) {
				if (bleSensorManager != null && bleSensorManager.isConnected())
					doDisconnect = true;
			} else {
				doDisconnect = true;
			}
		} else {
			doDisconnect = true;
		}

		if (listenThread != null) {
			listenThread.interrupt();
			try {
				listenThread.join(5000);
			} catch (InterruptedException e) {
			}
			// The reference is dropped even if the join timed out, so a later Connect can start a
			// new thread.
			listenThread = null;
		}

		if (serialConnector.IsConnected())
			serialConnector.Disconnect();

		if (ant2SensorManager != null)
			ant2SensorManager.disconnect();
		if (bleSensorManager != null)
			bleSensorManager.disconnect();

		hasBeenDisconnectedOnError = false;
	}
}

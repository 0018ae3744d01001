package de.alsanor.rungps_uv_pro_full;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProbeTest {
	PhoneHost host = new PhoneHost();

	void tapButton(String field) throws Exception {
		Object d = host.dialog();
		Class<?> c = d.getClass();
		Field f = null;
		while (f == null) {
			try { f = c.getDeclaredField(field); } catch (NoSuchFieldException e) { c = c.getSuperclass(); }
		}
		f.setAccessible(true);
		UVGuiObject b = (UVGuiObject) f.get(d);
		host.tapAt(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
	}

	@Test
	public void probe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		System.out.println("PROBE enabled=" + adapter.isEnabled());
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		for (int page = 0; page < 5 && !host.texts.contains("Configuration"); page++)
			host.tap("nextPage");
		host.tap("configurationDialog");
		System.out.println("PROBE cd dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("hrmConfigDialog");
		System.out.println("PROBE dialog=" + host.dialog().getClass() + " texts=" + host.texts);
		host.tap("addBLEDevice");
		System.out.println("PROBE cbs=" + shadowOf(adapter).getLeScanCallbacks() + " texts=" + host.texts);
		BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("Strap 7");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(dev, -50, new byte[0]);
		host.run(3);
		host.screen();
		System.out.println("PROBE dialog=" + host.dialog().getClass() + " texts=" + host.texts);
		host.tap("Strap 7:00&colon;11&colon;22&colon;33&colon;44&colon;55");
		System.out.println("PROBE dialog=" + host.dialog().getClass() + " texts=" + host.texts);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog().getClass() + " texts=" + host.texts);
		System.out.println("PROBE stored=" + de.alsanor.framework.rungps.coreuv.data.RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("ble2DevicAddress0", "-"));
		android.bluetooth.BluetoothGattService hr = new android.bluetooth.BluetoothGattService(
				java.util.UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
		android.bluetooth.BluetoothGattCharacteristic ch = new android.bluetooth.BluetoothGattCharacteristic(
				java.util.UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY, android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ);
		android.bluetooth.BluetoothGattDescriptor ccc = new android.bluetooth.BluetoothGattDescriptor(
				java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE);
		ch.addDescriptor(ccc);
		hr.addCharacteristic(ch);
		host.tap("connect");
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(dev).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
		System.out.println("PROBE gatts=" + shadowOf(dev).getBluetoothGatts());
		android.bluetooth.BluetoothGatt gatt = shadowOf(dev).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(hr);
		shadowOf(dev).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
		host.run(1);
		System.out.println("PROBE ccc=" + java.util.Arrays.toString(ccc.getValue()));
		for (int i = 0; i < 30 && !(host.dialog() instanceof de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox); i++) { Thread.sleep(200); host.run(1); }
		System.out.println("PROBE dialog=" + host.dialog().getClass() + " texts=" + host.texts);
		ch.setValue(new byte[] {0x10, (byte) 142, (byte) 0xa4, 0x01, (byte) 0xa0, 0x01});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		Thread.sleep(1500);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		tapButton("button1");
		for (int i = 0; i < 4; i++) {
			ch.setValue(new byte[] {0x10, (byte) (140 + i), (byte) 0xa4, 0x01});
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
			Thread.sleep(1100);
			host.run(1);
		}
		de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile tp = de.alsanor.framework.rungps.coreuv.data.RunGPSBase.getInstance().getTrainingProfile();
		System.out.println("PROBE running=" + tp.getLapStopWatch().IsRunning() + " texts=" + host.texts);
		host.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 30 && tp.getLapStopWatch().IsRunning(); i++) { Thread.sleep(100); host.run(1); }
		host.run(2);
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts + " dir=" + tp.getTrainingDirFilePath());
		for (java.io.File f : new java.io.File(tp.getTrainingDirFilePath()).listFiles()) System.out.println("PROBE file " + f + " " + f.length());
		de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile back = new de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile();
		System.out.println("PROBE load=" + back.Load(tp.getTrainingDirFilePath()));
		for (de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry te : back.getTrainingProtocol()) System.out.println("PROBE te " + te.type + " " + te.heartRate);
	}

	@Test
	public void probeAnt() throws Exception {
		com.dsi.ant.plugins.antplus.pccbase.AntRadio.Device strap = com.dsi.ant.plugins.antplus.pccbase.AntRadio.addDevice(com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.HEARTRATE, 4711, "HRM 4711");
		com.dsi.ant.plugins.antplus.pccbase.AntRadio.Device bike = com.dsi.ant.plugins.antplus.pccbase.AntRadio.addDevice(com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BIKE_SPDCAD, 815, "SpdCad 815");
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		for (int page = 0; page < 5 && !host.texts.contains("Configuration"); page++)
			host.tap("nextPage");
		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");
		host.tap("hrmTypeSelect");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("ANT+");
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("addANTDevice");
		host.run(5);
		host.screen();
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("HRM 4711:4711:heartRate");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		host.tap("addANTDevice");
		host.run(5);
		host.screen();
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("SpdCad 815:815:speedAndCadence");
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		for (int i = 0; i < 10 && !host.texts.contains("Speed"); i++) tapButton("downButton");
		host.tap("cscUseSpeedFromBLESensor");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		for (int i = 0; i < 10 && !host.texts.contains("Connect sensors"); i++) tapButton("upButton");
		host.tap("connect");
		for (int i = 0; i < 30 && !(host.dialog() instanceof de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox); i++) { Thread.sleep(200); host.run(1); }
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		tapButton("button1");
		for (int i = 0; i < 4; i++) {
			strap.heartBeat(130 + i, 450);
			bike.wheelTurns(2, 1000);
			bike.crankTurns(3, 2000);
			Thread.sleep(1100);
			host.run(1);
		}
		host.screen();
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider hrp = de.alsanor.framework.rungps.coreuv.data.RunGPSBase.getInstance().GetHeartRateProvider();
		java.lang.reflect.Field lt = hrp.getClass().getDeclaredField("listenThread"); lt.setAccessible(true);
		System.out.println("PROBE conn=" + hrp.IsConnected() + " ant=" + hrp.isAntHRM() + " hr=" + hrp.GetCurrentHeartRate() + " thread=" + lt.get(hrp) + " hrp=" + hrp + " strapclients=" + strap.heartBeatCount);
	}
	void tapBar(String name) throws Exception {
		Field bar = de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController.class.getDeclaredField("controlBarPanel");
		bar.setAccessible(true);
		Object panel = bar.get(de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController.getInstance());
		Field button = panel.getClass().getDeclaredField(name);
		button.setAccessible(true);
		UVGuiObject b = (UVGuiObject) button.get(panel);
		host.tapAt(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
	}
	void menu(String id, String label) throws Exception {
		host.tapMenuButton();
		for (int page = 0; page < 5 && !host.texts.contains(label); page++)
			host.tap("nextPage");
		host.tap(id);
	}
	@Test
	public void probe3() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor acc = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		host.start();
		host.finishWizard();
		menu("heartRateZonesDialog", "Heart rate");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.tap("editMaxHR");
		android.app.AlertDialog ad = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.EditText et = (android.widget.EditText) shadowOf(ad).getView();
		System.out.println("PROBE input=" + et.getText());
		et.setText("170");
		ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1); host.screen();
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 37).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
		menu("gpsDialog", "GPS");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		tapButton("button2");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		host.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		tapButton("button1");
		for (int i = 0; i < 40; i++) {
			float v = (i % 2 == 0) ? 4f : 16f;
			shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {v, v, v}).setTimestamp(i * 250_000_000L).build());
		}
		host.run(2);
		host.screen();
		System.out.println("PROBE steps=" + de.alsanor.framework.rungps.coreuv.data.RunGPSBase.getInstance().getCompassAndPedometer().getNumberOfSteps() + " sport=" + de.alsanor.framework.rungps.coreuv.data.RunGPSBase.getInstance().getTrainingProfile().sport + " texts=" + host.texts);
		host.run(2);
		host.screen();
		System.out.println("PROBE texts=" + host.texts);
		tapBar("screenSelectButton");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
		tapButton("button1");
		System.out.println("PROBE dialog=" + host.dialog() + " texts=" + host.texts);
	}
	@org.junit.After
	public void after() { com.dsi.ant.plugins.antplus.pccbase.AntRadio.clear(); }
}

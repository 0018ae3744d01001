/*
 * Lists the watch's bonded Bluetooth devices and, on a tap, registers the chosen one as a BLE
 * heart-rate sensor with the shared heart rate provider, starts connecting and closes. onCreate
 * waits for the layout stub to inflate before filling the list. loadAdapter fills the display
 * items and the devices list in the same loop, so a tapped position indexes both.
 */
package de.alsanor.rungps.wear_core.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.rungps.wear_core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceSelectorActivity extends Activity implements
		WearableListView.ClickListener {

	private WearableListView listView;
	/**
	 * Kept parallel to the adapter's items: entry i is the device shown at list row i, which
	 * onClick relies on when it looks up the tapped position.
	 */
	private List<BluetoothDevice> devices = new ArrayList<>();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// The stub inflates its layout after onCreate returns, so listView only exists inside this
		// callback and loadAdapter must not run any earlier.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				listView = (WearableListView) stub
						.findViewById(R.id.sample_list_view);
				loadAdapter();

			}
		});
	}

	private void loadAdapter() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		List<SettingsItem> items = new ArrayList<SettingsItem>();
		for( BluetoothDevice bt : pairedDevices ) {
			items.add(new SettingsItem(android.R.drawable.stat_sys_data_bluetooth, bt.getName()));
			devices.add(bt);
		}
		SettingsAdapter mAdapter = new SettingsAdapter(this, items);
		listView.setAdapter(mAdapter);
		listView.setClickListener(this);
	}

	/**
	 * Connects the heart rate provider to the selected paired device.
	 */
	@Override
	public void onClick(WearableListView.ViewHolder viewHolder) {
		int pos = viewHolder.getPosition();
		BluetoothDevice device = devices.get(pos);
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		BLEDeviceDescriptor descriptor = new BLEDeviceDescriptor();
		descriptor.setDeviceAddress(device.getAddress());
		descriptor.setDeviceName(device.getName());
		descriptor.setDeviceType(BLESensorManager.BLEDeviceType.heartRate);
		// The connection type and the device descriptor are both handed to the provider before
		// Connect is called.
		hrp.SetConnectionParams("Bluetooth Low Energy");
		hrp.addBLEDevice(descriptor);

		UVToast.show("Connecting to " + descriptor.getDeviceName() + " ...");
		hrp.Connect();

		// Closes without setting a result; SettingsActivity finishes itself whenever its request
		// for this activity returns.
		finish();
	}

	@Override
	public void onTopEmptyRegionClick() {

	}
}

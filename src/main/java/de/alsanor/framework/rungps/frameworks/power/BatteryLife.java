package de.alsanor.framework.rungps.frameworks.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

// Follows the battery level and charging state from the system's battery broadcasts while the
// activity is in front.

public class BatteryLife {

	/**
	 * Percent 0..100; 0 until the first broadcast came in.
	 */
	public static int batteryLevel = 0;
	public static boolean isCharging = false;

	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level >= 0 && scale > 0)
				batteryLevel = level * 100 / scale;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
		}
	};

	/**
	 * The battery broadcast is sticky, so the current state arrives at once.
	 */
	public void onResume(Context context) {
		if (registered)
			return;
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registered = true;
	}

	public void onPause(Context context) {
		if (!registered)
			return;
		context.unregisterReceiver(receiver);
		registered = false;
	}
}

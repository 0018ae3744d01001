/*
 * The tile is created separately from BatteryLife, yet it shows what BatteryLife received, so the
 * two share state. send() broadcasts ACTION_BATTERY_CHANGED with level, scale and status. It then
 * idles the main looper, so the registered receiver runs before the tile is read.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import de.alsanor.framework.rungps.frameworks.power.BatteryLife;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery tile shows the level in percent of the broadcast's scale, with the charging mark;
 * after onPause further broadcasts no longer change it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilBatteryButtonTest {

	@Test
	public void tileShowsChargingLevelUntilPaused() {
		Context context = RuntimeEnvironment.getApplication();
		BatteryLife batteryLife = new BatteryLife();
		IBBatteryLife tile = new IBBatteryLife();

		batteryLife.onResume(context);
		send(context, 40, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("\u21af 80", tile.GetValue());

		batteryLife.onPause(context);
		send(context, 5, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The discharging broadcast of 5 of 50 would show 10. After onPause it must not reach the
		// tile, which still shows the charging 80.
		assertEquals("\u21af 80", tile.GetValue());
	}

	private static void send(Context context, int level, int scale, int status) {
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		// Without idling, the broadcast stays queued and the assertion would see the old value.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

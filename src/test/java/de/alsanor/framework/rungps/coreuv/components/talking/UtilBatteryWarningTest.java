package de.alsanor.framework.rungps.coreuv.components.talking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.frameworks.power.BatteryLife;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system's battery broadcast reaches BatteryLife, which the activity registers in onResume;
 * the controller's periodic AnnounceBatteryWarning then says the urgent warning for 12 %.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilBatteryWarningTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lowBatteryBroadcastGivesUrgentWarning() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// texts in the configured voice language
		Models.Start(tmp.getRoot());

		BatteryLife batteryLife = new BatteryLife();
		batteryLife.onResume(context);
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 12)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();

		// speech and sounds are on in a new profile
		TalkingInformationEngine engine = new TalkingInformationEngine();
		engine.AnnounceBatteryWarning();

		assertEquals("[ding] " + VoiceTrans.t(396) + ": " + VoiceTrans.t(778) + " " + VoiceTrans.t(390),
				engine.lastSentenceSpoken);
		batteryLife.onPause(context);
	}
}

/*
 * Checks that SMS live tracking stored in a saved user profile texts the stored number once fixes
 * arrive. The profile is written before the app starts; fixes are then fed until the shadow
 * SmsManager holds a sent message, whose number, user-name prefix, position and live link on the
 * server's URL are checked.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLiveTrackingSmsTest {
	PhoneHost host = new PhoneHost();

	/** A profile from an older version holds SMS live tracking, a phone number and an interval. */
	@Test
	public void anSmsWithThePositionIsSentAtTheInterval() throws Exception {
		StandInServer server = host.online();
		// Location and SMS permissions are both granted before the app starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
		Models.UseRoot(null);
		UserProfile profile = new UserProfile();
		profile.userName = "ann";
		profile.SetExtendedParameter("liveTrackingService", "SMS");
		profile.SetExtendedParameter("liveTrackingPhone", "+49151000000");
		profile.SetExtendedParameter("liveTrackingInterval", "5");
		profile.save();
		host.start();
		host.finishWizard();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Up to 100 fixes 200 ms apart give about 20 s for the interval set to 5, and the loop
		// ends as soon as a message is recorded.
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
			host.fix(48.1, 11.5, 520, 2);
			Thread.sleep(200);
		}

		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("+49151000000", sent.getDestinationAddress());
		assertTrue(sent.getText(), sent.getText().startsWith("ann "));
		// The coordinates appear with six decimals, 48.1 as 48.100000.
		assertTrue(sent.getText(), sent.getText().contains("48.100000,11.500000"));
		assertTrue(sent.getText(), sent.getText().contains(server.url() + "live/ann?p=48.100000,11.500000"));
		server.stop();
	}
}

/*
 * Checks timed live-tracking pings and the friend search against a local server that holds the
 * test account and another user's current position. The interval is chosen in the tracking dialog,
 * the settings file is deleted, and fixes are fed until the server stores the ping; the friends
 * dialog then lists the other user with a distance.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLiveTrackingTest {
	PhoneHost host = new PhoneHost();

	/**
	 * With a 10 s interval chosen in the live-tracking dialog the pinger sends the position; the
	 * settings file is not written again by a ping. A friend near by is then found.
	 */
	@Test
	public void timedPingsStoreThePositionAndANearbyUserIsFoundAsFriend() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		// This position lies 0.005° of latitude north of the fixes at 48.1, 11.5, about 0.56 km at
		// 111 km a degree, which the friend list shows as starting with 0.5.
		Map<String, String> bob = new HashMap<>();
		bob.put("lat", "48.105");
		bob.put("lng", "11.5");
		bob.put("timestamp", "" + System.currentTimeMillis());
		server.positions.put("bob", bob);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		// The credentials are set on the running profile after the wizard, to match the account
		// the server holds.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";
		File settings = new File(RunGPSBase.getInstance().getConfigurationRootPath(), Configuration.FILE_NAME);

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("trackingDialog");
		host.tapField("frequencySelect");
		host.tap("10 seconds");
		host.tapField("button1");
		host.tapField("button2");
		host.tapField("button1");
		// Deleted after the dialog is confirmed, so its absence after the ping shows the pings did
		// not write it again.
		settings.delete();
		// Up to 100 fixes 200 ms apart, about 20 s, cover the 10 s interval; the loop stops once
		// the server has the ping.
		for (int i = 0; i < 100 && !server.positions.containsKey("ann"); i++) {
			host.fix(48.1, 11.5, 520, 2);
			Thread.sleep(200);
		}

		Map<String, String> ping = server.positions.get("ann");
		assertEquals(48.1, Double.parseDouble(ping.get("lat")), 1e-6);
		assertEquals(520, Double.parseDouble(ping.get("alt")), 1e-6);
		assertTrue(ping.get("sport"), ping.get("sport").startsWith("-"));
		assertFalse(settings.exists());

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.fix(48.1, 11.5, 520, 2);
		host.tap("findFriendsDialog");
		host.await(() -> host.dialog() != null && host.dialog().getClass().getSimpleName().equals("FriendsDialog"));
		assertTrue(host.texts.toString(), host.texts.stream().anyMatch(t -> t.startsWith("bob - 0.5")));
		server.stop();
	}
}

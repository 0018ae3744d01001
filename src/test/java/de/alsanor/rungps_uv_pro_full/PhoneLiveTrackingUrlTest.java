/*
 * Checks that a live-tracking URL entered in the settings carries the test ping from the tracking
 * dialog, and that resetting it restores Pinger.PING_URL. The server's reply appears in a message
 * box, and the ping's parameters are read from the server's stored positions.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLiveTrackingUrlTest {
	PhoneHost host = new PhoneHost();

	/**
	 * Opens the settings dialog through the menu and the configuration dialog; used both to set
	 * and to reset the URL.
	 */
	void openSettings() throws Exception {
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("settingsDialog");
	}

	/** A test ping goes to the URL set in the settings and shows the server's reply; reset brings the default back. */
	@Test
	public void theLiveTrackingUrlIsSetUsedAndReset() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";

		openSettings();
		host.tapField("setLiveTrackingURLButton");
		// The fixed title=mine parameter is what shows at the server that this URL, not the
		// default, carried the ping.
		host.input(server.url() + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&title=mine");
		host.closeDialogs();
		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("trackingDialog");
		host.fix(48.1, 11.5, 520, 2);
		host.tapField("button1");
		// The test waits for the message box with the server's reply before reading its text.
		host.await(() -> host.dialog() instanceof UVMessageBox);

		assertTrue(host.texts.toString(), host.texts.contains("You are near 0 users"));
		Map<String, String> ping = server.positions.get("ann");
		assertEquals("mine", ping.get("title"));
		// The entered URL carries no sport parameter, so none reaches the server.
		assertFalse(ping.containsKey("sport"));

		host.tapField("button1");
		host.closeDialogs();
		openSettings();
		host.tapField("resetLiveTrackingURLButton");
		host.tapField("button1");
		assertEquals(Pinger.PING_URL, RunGPSBase.getInstance().getConfiguration().getLiveTrackingURL());
		server.stop();
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSharePositionTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void theSharedPositionNamesThePlaceFoundByTheServer() throws Exception {
		StandInServer server = host.online();
		// The place lies 0.0005 degrees, about 55 m, south of the fix below, so it is the nearby
		// place the share must name.
		server.addPlace("Lakeside", "Germany", 48.1, 11.5);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		// The user name appears in both the subject and the live link.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("shareDialog");
		while (app.getNextStartedActivity() != null) ; // permission requests of the menu
		// The fix is given only after the menu's permission activities have been drained, so the
		// next started activity is the share itself.
		host.fix(48.1005, 11.5, 520, 0);
		host.tap("sharePositionAsText");
		host.await(() -> app.peekNextStartedActivity() != null);

		// The started activity wraps the send intent under EXTRA_INTENT.
		Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("ann " + Trans.t(708) + " Lakeside (Germany)", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Coordinates appear with six decimals, both on their own and in the live link under the
		// server's URL.
		assertTrue(text, text.contains("48.100500,11.500000"));
		assertTrue(text, text.contains(server.url() + "live/ann?p=48.100500,11.500000"));
		server.stop();
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRegistrationTest {
	/**
	 * Each test builds its own host, so no screen or server state carries over from another test.
	 */
	PhoneHost host = new PhoneHost();

	@Test
	public void theWizardRegistersANewAccountThatThenAuthenticates() throws Exception {
		StandInServer server = host.online();
		host.start();
		host.tap("EN");
		host.tap("noact");

		host.tap("registerNew");
		host.tap("userName");
		host.input("carla");
		host.tap("password");
		host.input("fast-runner");
		host.tap("email");
		host.input("carla@example.org");
		host.tap("ok");
		// Registration runs in the background, so the test polls until a message box is the open
		// dialog before it reads the screen texts.
		host.await(() -> host.dialog() instanceof UVMessageBox);

		// The joined screen texts must contain translation 744; on failure the message shows every
		// collected text.
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(744)));
		assertEquals("fast-runner", server.accounts.get("carla"));
		// A fresh Authenticator must return null for this destination, so the new account has to
		// serve a later login and not just the registration call.
		assertNull(new Authenticator().Authenticate(UploadDownloadDestination.GPSSPORT));
		server.stop();
	}
}

/*
 * Runs the first-start wizard against a local server holding an account whose password contains a
 * colon. The test connects that existing account by typing the name and password, then checks the
 * confirmation and the password stored in the user profile.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneConnectAccountTest {
	PhoneHost host = new PhoneHost();

	/** The input dialog sends a ':' as "&colon;"; the password must reach the server as typed. */
	@Test
	public void theWizardConnectsAnExistingAccountWhosePasswordHoldsAColon() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("dan", "go:fast7");
		host.start();
		// Tapping EN and then noact leads to the connectExisting choice.
		host.tap("EN");
		host.tap("noact");

		host.tap("connectExisting");
		host.tap("userName");
		host.input("dan");
		host.tap("password");
		host.input("go:fast7");
		host.tap("ok");
		host.await(() -> host.dialog() instanceof UVMessageBox);

		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(743)));
		// The password is stored without &colon;, exactly as typed.
		assertEquals("go:fast7", RunGPSBase.getInstance().getUserProfile().password);
		server.stop();
	}
}

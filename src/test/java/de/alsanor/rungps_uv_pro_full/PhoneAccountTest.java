/*
 * Checks sign-in against a local server object from host.online that holds the known accounts.
 * signInAndDownload stores the account in the user settings and then starts a download, which
 * makes the server check the account. Each attempt waits for the message box that reports the
 * answer.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAccountTest {
	PhoneHost host = new PhoneHost();

	/** Enters the account in the user settings, then asks the server for the web cart. */
	void signInAndDownload(String user, String password) throws Exception {
		host.account(user, password);
		host.tapField("button1");
		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("downloadDialog");
		host.tapField("button1");
		// Blocks until the reply appears; the download runs off the UI thread.
		host.await(() -> host.dialog() instanceof UVMessageBox);
	}

	@Test
	public void theAccountIsCheckedWithTheServer() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "right");
		host.start();
		host.finishWizard();

		signInAndDownload("ann", "wrong");
		// Texts are joined, as the message may be split across several collected texts.
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(206)));

		// Dismisses the first message box before the second sign-in, since that one waits for a
		// new message box.
		host.tapField("button1");
		signInAndDownload("ann", "right");
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(208)));
		server.stop();
	}
}

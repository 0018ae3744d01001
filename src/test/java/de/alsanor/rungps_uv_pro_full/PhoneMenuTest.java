/*
 * Drives the started app through its main menu. The control bar's menu button opens the MainMenu
 * dialog, the navigateDialog entry opens NavigateDialog, and the Back key closes it so that no
 * dialog is left. Dialogs are told apart by their simple class name, and the menu's drawn strings
 * are matched against the Trans.t(194) prefix.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMenuTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void mainMenuOpensFromTheControlBarAndOpensItsEntries() throws Exception {
		host.start();
		host.finishWizard();

		host.tapMenuButton();
		assertEquals("MainMenu", host.dialog().getClass().getSimpleName());
		// startsWith also accepts an entry whose drawn text goes on past Trans.t(194), and
		// anyMatch succeeds if any drawn string qualifies.
		assertTrue(host.texts.toString(), host.texts.stream().anyMatch(t -> t.startsWith(Trans.t(194))));

		host.tap("navigateDialog");
		assertEquals("NavigateDialog", host.dialog().getClass().getSimpleName());

		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.dialog());
	}
}

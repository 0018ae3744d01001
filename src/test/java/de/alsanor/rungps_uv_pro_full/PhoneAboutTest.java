/*
 * Starts the phone app through PhoneHost, gets past the setup wizard and opens the about dialog
 * from the menu. It checks the texts the host collected from the screen for the formatted licence
 * ID and the licence level line, then expects the back key to close the dialog.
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

import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAboutTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aboutShowsTheLicenceIdAndLevel() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("aboutDialog");
		assertEquals("AboutDialog", host.dialog().getClass().getSimpleName());
		// The collected texts are the failure message, so a failed run shows what the dialog did
		// display.
		assertTrue(host.texts.toString(), host.texts.contains(LicenceManager.FormatLicence(new LicenceManager().GetID())));
		// The level line is the two translations joined by one space; it must match the whole
		// text, as contains does exact matches on the list.
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(282) + " " + Trans.t(284)));

		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.dialog());
	}
}

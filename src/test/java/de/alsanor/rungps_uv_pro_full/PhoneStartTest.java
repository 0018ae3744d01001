/*
 * Starts the app on a fresh host and checks the first-start state. The language dialog lies over
 * the recorder screen, and after the wizard no dialog is left. The recorder then shows the text
 * that translation 63 gives.
 */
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
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStartTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void startsOnTheRecorderScreenUnderTheLanguageDialog() {
		host.start();
		// The dialog is on top while the controller already reports the recorder as the current
		// screen.
		assertEquals("SelectLanguageDialog", host.dialog().getClass().getSimpleName());
		assertTrue(host.texts.contains("English"));
		assertEquals("recorder", RunGPSController.getInstance().getCurrentScreen().GetScreenID());

		host.finishWizard();
		assertNull(host.dialog());
		// Compared against Trans.t(63), so the check follows the chosen language and does not use
		// a fixed string.
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(63)));
	}
}

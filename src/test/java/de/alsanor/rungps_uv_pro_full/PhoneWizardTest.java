/*
 * Goes through the phone app's first-start wizard, where each tap must bring up the named next
 * dialog. After the account connection is cancelled, no dialog is left open. The chosen language
 * and the settings made on the way are then read back from the configuration and the user profile.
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

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard.ConfigWizard;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWizardTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void theWizardOnFirstStartEndsWithTheChosenLanguageAndOnlineMaps() {
		host.start();
		assertEquals("SelectLanguageDialog", host.dialog().getClass().getSimpleName());
		host.tap("EN");
		assertEquals("ActivateOnlineMapsDialog", host.dialog().getClass().getSimpleName());
		host.tap("act");
		assertEquals("DoGPSSportRegistrationDialog", host.dialog().getClass().getSimpleName());
		host.tap("connectExisting");
		assertEquals("ConnectExistingGpsSportAccountDialog", host.dialog().getClass().getSimpleName());
		host.tap("cancel");
		assertNull(host.dialog());

		UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		assertEquals("EN", RunGPSBase.getInstance().getConfiguration().getTextLanguage());
		// With false as the default, each check passes only if the wizard wrote the key as true.
		// The tap on act switched on both the online map and the automatic article download.
		assertTrue(profile.GetExtendedParameterAsBool("showOpenStreetMap", false));
		assertTrue(profile.GetExtendedParameterAsBool("wikipediaAutomaticDownload", false));
		assertTrue(profile.GetExtendedParameterAsBool(ConfigWizard.WZRD_KEY, false));
	}
}

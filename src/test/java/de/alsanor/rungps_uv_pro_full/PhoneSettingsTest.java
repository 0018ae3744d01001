/*
 * Changes the training start delay in the settings dialog, leaves the dialog, restarts the app,
 * and checks that the new value is shown again. openSettings is the shared path through the menu
 * to the settings dialog, used both before and after the restart.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSettingsTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aChangedSettingIsSavedAndReadAgainAfterARestart() throws Exception {
		host.start();
		host.finishWizard();
		openSettings();
		UVGuiObject delay = host.field("trainingStartDelaySelect");
		// A tap 10 px inside the right end of the delay select steps the value, and the label must
		// then read 11s.
		host.tapAt(delay.getX() + delay.getWidth() - 10, delay.getY() + delay.getHeight() / 2);
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(859) + ": 11s"));

		host.tap(host.field("button1"));
		// The configuration object is kept so that the check after the restart can see it was
		// replaced.
		Configuration before = RunGPSBase.getInstance().getConfiguration();
		// restart returns a new host, so the field must be reassigned before it is used again.
		host = host.restart();

		// A different configuration object shows that the value is read back from storage and not
		// carried in memory.
		assertNotSame(before, RunGPSBase.getInstance().getConfiguration());
		openSettings();
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(859) + ": 11s"));
	}

	void openSettings() throws Exception {
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("settingsDialog");
		assertEquals("SettingsDialog", host.dialog().getClass().getSimpleName());
	}
}

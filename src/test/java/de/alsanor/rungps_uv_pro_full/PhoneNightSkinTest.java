/*
 * Opens the settings through the main menu and samples a pixel beside the skin row to get the
 * default skin's dialog background. It then picks the night skin and confirms the choice, the
 * settings and the message box that follows. After a restart it samples the same spot again and
 * expects the night colour.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneNightSkinTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void theNightSkinChosenInTheSettingsPaintsWithItsColoursAfterARestart() throws Exception {
		host.start();
		host.finishWizard();
		openSettings();
		assertEquals(Color.rgb(255, 255, 255), dialogBackground());   // modern's dialogBG
		host.tap(host.field("selectSkinSelect"));
		host.tap("night");
		host.tap(host.field("button1"));   // the choice
		host.tap(host.field("button1"));   // the settings
		assertEquals("UVMessageBox", host.dialog().getClass().getSimpleName());   // used after a restart
		host.tap(host.field("button1"));
		// restart returns a new PhoneHost, so the field is replaced before openSettings and
		// dialogBackground use it again.
		host = host.restart();

		openSettings();
		assertEquals(Color.rgb(12, 6, 6), dialogBackground());   // night's dialogBG
	}

	void openSettings() throws Exception {
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("settingsDialog");
	}

	/** The colour beside the skin row's label. */
	int dialogBackground() throws Exception {
		UVGuiObject ruler = host.field("selectSkinRuler");
		// The sample is taken three quarters across the ruler row and halfway down it. Anything
		// drawn at that point other than the background would change the colour compared.
		return host.screen().getPixel(ruler.getX() + ruler.getWidth() * 3 / 4, ruler.getY() + ruler.getHeight() / 2);
	}
}

/*
 * Builds a skin archive in the app's "skins" configuration folder, then drives the app through
 * PhoneHost to choose that skin in the settings, confirm it and restart. It checks that the
 * settings dialog then paints with the archive's colours. The archive is written before
 * host.start(), and the colour check runs on the host returned by the restart. The archive holds
 * "colors.txt" plus the modern drawables under names without their prefix.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSkinArchiveTest {
	/**
	 * Reassigned by the restart. openSettings() reads this field, so after the restart it works on
	 * the new host.
	 */
	PhoneHost host = new PhoneHost();

	@Test
	public void aSkinFromAZipInTheSkinsFolderIsOfferedAndPaintsWithItsColours() throws Exception {
		// the archive: the modern images under their plain names, and the modern colours with a blue dialog background
		Application app = RuntimeEnvironment.getApplication();
		// Settings and the configuration root path get the Robolectric application before
		// RunGPSBase is asked for the root path on the next line.
		ThisApplicationSettings.init(app);
		ConfigurationRootPath.setContext(app);
		File skins = new File(RunGPSBase.getInstance().getConfigurationRootPath(), "skins");
		skins.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(skins, "blue.zip")))) {
			zip.putNextEntry(new ZipEntry("colors.txt"));
			// The modern colour table from the resources, with the dialog background changed from
			// white to (10, 20, 200). The replace changes something only if the resource holds
			// exactly "dialogBG,255,255,255", and the final assertion expects that blue.
			zip.write(app.getString(R.string.skincolors_modern).replace("dialogBG,255,255,255", "dialogBG,10,20,200").getBytes());
			for (File image : new File("src/main/res/drawable").listFiles()) {
				String name = image.getName();
				// Only drawables prefixed "modern_" and spacer.png go in. Each is stored with the
				// prefix cut, so "modern_x.png" becomes "x.png".
				if (name.startsWith("modern_") || name.equals("spacer.png")) {
					zip.putNextEntry(new ZipEntry(name.replace("modern_", "")));
					zip.write(Files.readAllBytes(image.toPath()));
				}
			}
		}

		host.start();
		host.finishWizard();
		openSettings();
		host.tap(host.field("selectSkinSelect"));
		host.tap("blue");
		host.tap(host.field("button1"));   // the choice
		host.tap(host.field("button1"));   // the settings
		host.tap(host.field("button1"));   // used after a restart
		// restart() returns a new host, and the old one is not used again.
		host = host.restart();

		openSettings();
		UVGuiObject ruler = host.field("selectSkinRuler");
		// Samples the pixel three quarters across and halfway down the skin ruler. For example, a
		// ruler at x 20 with width 320 and at y 100 with height 40 gives the point (260, 120),
		// which must show the archive's dialog background.
		assertEquals(Color.rgb(10, 20, 200), host.screen().getPixel(ruler.getX() + ruler.getWidth() * 3 / 4, ruler.getY() + ruler.getHeight() / 2));
	}

	/**
	 * Opens the settings from the main menu through the configuration dialog, always on whatever
	 * host the field holds at the time.
	 */
	void openSettings() throws Exception {
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("settingsDialog");
	}
}

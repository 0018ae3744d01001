/*
 * Opens the changelog from the main menu and inspects the intent the activity started: a view
 * action whose URL carries the app's version, its build and its package name.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

/** The main menu's changelog entry opens the changelog of this version in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneChangelogTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void theChangelogOpensInTheBrowser() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("openChangelog");

		// getNextStartedActivity hands back the intent the menu entry started, without launching
		// anything.
		Intent browser = shadowOf(host.activity.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.sports-app.example/services/changelog.jsp?version=" + RunGPSBase.version
				+ "&build=" + RunGPSBase.build + "&package=" + ThisApplication.packageName, browser.getDataString());
		// No dialog stays open after the browser is started.
		assertEquals(null, host.dialog());
	}
}

/*
 * Registers three articles at the server and gives the phone a fix near two of them. It then opens
 * the Wikipedia search from the online services menu and checks the listed order, the missing far
 * article, the chosen article's summary and the browser intent it starts.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.WikipediaArticlesDialog;
import standin.StandInServer;

/** Wikipedia articles near the position are listed, nearest first, and one opens in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWikipediaTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void articlesNearThePositionAreListedAndOpened() throws Exception {
		StandInServer server = host.online();
		server.addArticle("en", "Old Town Hall", "Gothic hall on the square.", "https://en.wikipedia.org/wiki/Old_Town_Hall", 48.1372, 11.5770);
		server.addArticle("en", "Peterskirche", "The oldest church of the city.", "https://en.wikipedia.org/wiki/Peterskirche", 48.1365, 11.5755);
		server.addArticle("en", "Far Away Lake", "Outside the radius.", "https://en.wikipedia.org/wiki/Far_Away_Lake", 48.6, 11.5);
		// The app is started through the start routine of PhoneDropboxTest.
		PhoneDropboxTest.start(host);
		host.fix(48.1366, 11.5756, 520, 0);
		host.fix(48.1366, 11.5756, 520, 0);

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("findWikipediaDialog");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof WikipediaArticlesDialog);
		String shown = String.join("|", host.texts);
		// From the fix 48.1366, 11.5756, Peterskirche is about 13 m away (0.0001° on each axis).
		// Old Town Hall is about 125 m away (0.0006° north, 0.0014° east). So Peterskirche must
		// come first in the joined texts.
		assertTrue(shown, shown.indexOf("Peterskirche") >= 0 && shown.indexOf("Peterskirche") < shown.indexOf("Old Town Hall"));
		// Far Away Lake at 48.6 lies about 51 km north of the fix and must not be listed.
		assertTrue(shown, !shown.contains("Far Away Lake"));

		host.tap("https://en.wikipedia.org/wiki/Old_Town_Hall");
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains("Gothic hall on the square."));
		host.tapField("button1");
		// The next activity started from the phone's activity must be a VIEW intent for the chosen
		// article's address.
		Intent browser = shadowOf(host.activity.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://en.wikipedia.org/wiki/Old_Town_Hall", browser.getDataString());
		server.stop();
	}
}

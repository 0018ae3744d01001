/*
 * Records a run with Smashrun auto-upload switched on, against the local server returned by
 * host.online(). It then plays the browser's part of the sign-in and checks the TCX that the
 * server received. The uploader's static URLs are pointed at that server before the run starts.
 * The viewer activity that the app starts is built by hand, its sign-in URL is fetched without
 * following redirects, and the Location header is handed to the WebView's client. positions() and
 * children() feed the assertions on the parsed TCX.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun.SmashrunUploader;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.android.HTMLViewerActivity;
import standin.StandInServer;

/** A run uploaded to Smashrun after the sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSmashrunTest {
	/**
	 * The app host this test drives. The helpers of PhoneDropboxTest start it and record on it.
	 */
	PhoneHost host = new PhoneHost();

	/** The number of positions the training recorded, at least a few. */
	static int positions(TrainingProfile tp) {
		// Counts only the Position entries of the training protocol. Requiring at least five makes
		// sure the trackpoint comparison below compares a real track and not an empty or tiny one.
		int n = (int) tp.getTrainingProtocol().stream().filter(e -> e.type == TrainingEntryType.Position).count();
		assertTrue("" + n, n >= 5);
		return n;
	}

	/**
	 * Element names of the direct children, in document order. Text nodes, such as whitespace
	 * between tags, are skipped. A leaf element gives an empty list.
	 */
	static List<String> children(Node parent) {
		List<String> names = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) names.add(n.getNodeName());
		return names;
	}

	/**
	 * With the profile's Smashrun flag, stopping a run uploads it: the sign-in page opens in the
	 * in-app viewer, its redirect hands the token to the app, and the TCX reaches Smashrun.
	 */
	@Test
	public void aStoppedRunGoesToSmashrunAfterTheSignIn() throws Exception {
		// The server is stopped at the end of the test.
		StandInServer server = host.online();
		PhoneDropboxTest.start(host);
		// The redirect_uri is the uploader's own redirectURL, so the server's Location header
		// points at a URL the app's WebView client recognises.
		SmashrunUploader.authenticateURL = server.url() + "oauth2/authenticate?response_type=token"
				+ "&client_id=YOUR_CLIENT_ID&redirect_uri=" + SmashrunUploader.redirectURL;
		// The token and token-check calls go to the same local server as the sign-in.
		SmashrunUploader.accessCodeURL = server.url() + "v1/my/activities?access_token=";
		SmashrunUploader.checkAccessCodeURL = server.url() + "v1/auth/";
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("userConfigDialog");
		// Ticks the Smashrun auto-upload box in the user settings, and button1 confirms it.
		host.tapField("smashRunAutoUploadCheckbox");
		host.tapField("button1");
		host.closeDialogs();
		host.tapMenuButton();
		host.tap("trainingDialog");
		host.tap("selectTrainingSport");
		// The sport chosen here must come out as Sport="Running" in the TCX.
		host.tap("running");
		host.closeDialogs();
		host.tapMenuButton();
		host.tap("trainingDialog");
		host.tap("editTrainingTitle");
		// The title must come out as the TCX Notes.
		host.input("Morning run");
		host.closeDialogs();

		TrainingProfile tp = PhoneDropboxTest.record(host);
		// Stopping the run makes the app start the sign-in viewer, and the test waits until that
		// intent has been issued.
		host.await(() -> shadowOf(host.activity.get()).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(host.activity.get()).getNextStartedActivity();
		assertEquals(HTMLViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// Builds the viewer from the app's own intent, so its WebView is handed the sign-in URL.
		HTMLViewerActivity page = Robolectric.buildActivity(HTMLViewerActivity.class, viewer).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// the browser's part: the sign-in page answers with a redirect
		HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Without this, HttpURLConnection would follow the redirect and the Location header would
		// be lost.
		signIn.setInstanceFollowRedirects(false);
		// The client must claim the redirect (return true), which hands the token to the app and
		// finishes the viewer.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
		assertTrue(page.isFinishing());
		// The upload runs after the sign-in, so the test waits until the server has stored at
		// least one activity.
		host.await(() -> !server.smashrunActivities.isEmpty());

		// Parses the first uploaded body as UTF-8 XML and takes its root element.
		Element tcx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				server.smashrunActivities.get(0).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element activity = (Element) tcx.getElementsByTagName("Activity").item(0);
		assertEquals("Running", activity.getAttribute("Sport"));
		// The child order is checked exactly, not just the presence of each child.
		assertEquals(List.of("Id", "Lap", "Notes", "Creator"), children(activity));
		assertEquals("Morning run", activity.getElementsByTagName("Notes").item(0).getTextContent());
		Node creator = activity.getElementsByTagName("Creator").item(0);
		assertEquals(List.of("Name", "UnitId", "ProductID", "Version"), children(creator));
		// ProductID must be present but have no child elements.
		assertEquals(List.of(), children(activity.getElementsByTagName("ProductID").item(0)));
		// One Trackpoint for each recorded position.
		assertEquals(positions(tp), tcx.getElementsByTagName("Trackpoint").getLength());
		// The first trackpoint's latitude must match the first recorded position to within 1e-9
		// degrees.
		assertEquals(tp.getFirstRecordedPositionTrainingEntry().position.latitude,
				Double.parseDouble(tcx.getElementsByTagName("LatitudeDegrees").item(0).getTextContent()), 1e-9);
		server.stop();
	}

}

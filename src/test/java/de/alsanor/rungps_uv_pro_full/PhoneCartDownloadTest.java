/*
 * Checks the web cart download from start to finish. A local server holds six cart items of
 * different kinds for one account, and the app is logged in with the matching credentials. The
 * download, started from the online services menu, writes each item into the folder for its kind.
 * skin() builds a small ZIP in memory for the skin item, while KML and GPX are the route and
 * training bodies, compared in full after the download.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.skins.UVSkins;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneCartDownloadTest {
	PhoneHost host = new PhoneHost();

	/**
	 * Its first coordinate is longitude 11.5, latitude 48.1, which is the latitude the navigation
	 * route is checked against.
	 */
	static final String KML = "<?xml version=\"1.0\"?><kml><Document><name>Lake loop</name>"
			+ "<Placemark><name>track</name><LineString><coordinates>11.5,48.1,500 11.51,48.11,510 11.52,48.1,505"
			+ "</coordinates></LineString></Placemark></Document></kml>";
	/**
	 * Its first point lies at latitude 48.2, so a route built from this training would fail the
	 * 48.1 check.
	 */
	static final String GPX = "<?xml version=\"1.0\"?><gpx><trk><name>Morning run</name><trkseg>"
			+ "<trkpt lat=\"48.2\" lon=\"11.6\"><ele>600</ele></trkpt><trkpt lat=\"48.21\" lon=\"11.61\"><ele>610</ele></trkpt>"
			+ "</trkseg></trk></gpx>";

	/**
	 * A ZIP holding one colors.txt line and a one-byte spacer.png; it is saved as plain.zip in the
	 * skins folder.
	 */
	static byte[] skin() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("colors.txt"));
			zip.write("labelFG,0,0,0".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("spacer.png"));
			zip.write(new byte[] { 1 });
		}
		return bytes.toByteArray();
	}

	/**
	 * Each kind of cart item lands in its folder; with one route and a training after it, the
	 * route (not the training) becomes the navigation route.
	 */
	@Test
	public void theWebCartIsDownloadedIntoItsFolders() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		server.addCartItem("ann", 1, "Lake loop", KML.getBytes(StandardCharsets.UTF_8));
		server.addCartItem("ann", 2, "Morning run", GPX.getBytes(StandardCharsets.UTF_8));
		server.addCartItem("ann", 3, "Ten k", "<trainingPlan name=\"Ten k\"/>".getBytes(StandardCharsets.UTF_8));
		// This item has no payload: its name itself carries the waypoint, whose name Hut and
		// latitude 48.3 are checked below.
		server.addCartItem("ann", 4, "GEN|48.3|11.7|Hut||Mountain hut", null);
		server.addCartItem("ann", 5, "alps.ratlas", new byte[] { 7, 8, 9 });
		server.addCartItem("ann", 6, "plain", skin());
		host.start();
		host.finishWizard();
		// Set directly after the wizard so the download logs in with the account registered on the
		// server.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("downloadDialog");
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);

		// The message gives the count of all six items before Trans.t(207).
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains("6 " + Trans.t(207)));
		File routes = new File(RunGPSBase.getInstance().getConfigurationRootPath(), Routes.DIR);
		assertEquals(KML, Files.readString(new File(routes, "Lake loop.kml").toPath()));
		assertEquals(GPX, Files.readString(new File(routes, "Morning run.gpx").toPath()));
		assertTrue(Files.readString(new File(TrainingPlan.GetDir(), "Ten k.tml").toPath()).startsWith("<trainingPlan"));
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(MapImage.GetDir(), "alps.ratlas").toPath()));
		assertTrue(new File(UVSkins.getDir(), "plain.zip").exists());
		boolean hut = false;
		for (Waypoint w : RunGPSBase.getInstance().getWaypoints())
			hut |= "Hut".equals(w.name) && w.position.latitude == 48.3;
		assertTrue(hut);
		// 48.1 is the KML's first latitude, not the GPX's 48.2, which shows the route and not the
		// later training as the navigation route.
		assertEquals(48.1, RunGPSBase.getInstance().getNavigator().getRoute().GetTrack().get(0).latitude, 1e-6);
		server.stop();
	}
}

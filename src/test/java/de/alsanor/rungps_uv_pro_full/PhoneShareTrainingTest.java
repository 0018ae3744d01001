package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneShareTrainingTest {
	PhoneHost host = new PhoneHost();

	/** Sharing a training not uploaded yet uploads it and shares the link with the server's training id. */
	@Test
	public void aSharedTrainingCarriesTheServersTrainingId() throws Exception {
		StandInServer server = host.online();
		// The server accepts this name and password, which are set to the same values in the
		// profile below.
		server.accounts.put("ann", "secret1");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";
		// Records a training through the helper in PhoneDropboxTest.
		PhoneDropboxTest.record(host);

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("shareDialog");
		host.tap("shareTrainingAsText");
		while (app.getNextStartedActivity() != null) ; // permission requests of the menu
		// The first button confirms the dialog that follows the share choice. The upload then runs
		// in the background until an activity is started.
		host.tapField("button1");
		host.await(() -> app.peekNextStartedActivity() != null);

		Intent chooser = app.getNextStartedActivity();
		// The share goes out as a chooser wrapping the send intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(1, server.trainings.size());
		int id = server.trainings.keySet().iterator().next();
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The id is the single key in the server's training map, and it must appear in the link
		// followed by a line break.
		assertTrue(text, text.contains("/trainings/_" + id + "\n"));
		server.stop();
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.facebook.share.widget.ShareDialog;

import standin.StandInServer;

/** A Facebook share cancelled while the account is being checked shares nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneFacebookCancelTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aCancelledShareSharesNothing() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		PhoneFacebookShareTest.recordAndOpenShare(host, "ann", "secret1");

		// A request whose body has not arrived yet keeps the server's one handler busy, so the
		// account check waits until the cancel is tapped.
		try (Socket busy = new Socket(InetAddress.getLoopbackAddress(), new URL(server.url()).getPort())) {
			OutputStream out = busy.getOutputStream();
			out.write("POST /busy HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			Thread.sleep(200);
			Object share = host.dialog();
			host.tapField("button1");
			Thread worker = (Thread) PhoneHost.field(share, "uploadThread");
			host.tapField("button2");
			out.write('x');
			out.flush();
			worker.join(20000);
			assertFalse(worker.isAlive());
		}
		host.run(1);
		assertTrue(ShareDialog.shown.isEmpty());
		assertEquals(0, server.trainings.size());
		server.stop();
	}
}

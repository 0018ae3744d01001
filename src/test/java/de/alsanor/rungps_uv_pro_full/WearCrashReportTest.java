package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

/**
 * A crash on the watch is handed to ErrorService, which sends it to the phone; the phone's
 * TheWearableListenerService writes it to its error log (the log's upload is left out here).
 */
@RunWith(RobolectricTestRunner.class)
public class WearCrashReportTest {
	WatchHost watch = new WatchHost();

	/** The phone's error log that reports a watch crash, or "" while there is none. */
	private static String phoneErrorLog() throws Exception {
		File[] logs = new File(RunGPSBase.getInstance().getConfigurationRootPath())
				.listFiles((dir, name) -> name.startsWith("error-"));
		for (File log : logs) {
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			if (text.contains("ANDROID WEAR EXCEPTION")) return text;
		}
		return "";
	}

	@Test
	public void watchCrashReachesThePhoneErrorLog() throws Exception {
		watch.start();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("watch crash");
		});
		crashing.start();
		crashing.join();

		// The host starts the service the crash handler asked for.
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ErrorService.class.getName(), report.getComponent().getClassName());
		Robolectric.buildService(ErrorService.class, report).create().startCommand(0, 1);
		for (int i = 0; i < 200 && phoneErrorLog().isEmpty(); i++) Thread.sleep(50);

		String log = phoneErrorLog();
		assertTrue(log, log.contains("watch crash"));
		assertTrue(log, log.contains("Model: " + android.os.Build.MODEL));
	}
}

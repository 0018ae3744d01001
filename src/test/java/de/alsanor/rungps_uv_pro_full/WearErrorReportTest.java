/*
 * Starts the watch app with its service and lets an uncaught exception end a plain thread. It then
 * checks the report the app's handler sent to the StandInServer and the one error log in the
 * configuration root.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import standin.StandInServer;

/** A crash of the watch app is written to an error log and reported to the error server. */
@RunWith(RobolectricTestRunner.class)
public class WearErrorReportTest {

	@Test
	public void aCrashIsReported() throws Exception {
		StandInServer server = StandInServer.start();
		// Both the error report and the error log address point at the same server.
		ThisApplication.errorsUrl = ThisApplication.errorLogUrl = server.url();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// a worker thread of the app fails
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("compass lost");
		});
		worker.start();
		// Nothing waits after join, so the report must already be at the server once the failing
		// thread has ended.
		worker.join();

		Map<String, String> report = server.errorReports.get(0);
		// The title is a fixed prefix followed by the exception's message. The text carries the
		// exception's class and message.
		assertEquals("Full Pro/Android: compass lost", report.get("title"));
		assertTrue(report.get("text"), report.get("text").contains("java.lang.IllegalStateException: compass lost"));
		File[] logs = new File(RunGPSBase.getInstance().getConfigurationRootPath()).listFiles((d, n) -> n.startsWith("error-"));
		// Exactly one file whose name starts with error- is written.
		assertEquals(1, logs.length);
		server.stop();
	}
}

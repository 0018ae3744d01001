/*
 * Starts a recording and destroys the activity while it runs. It then checks that the report
 * received by the local error server and the single error log file carry the same text.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import standin.StandInServer;

/** The phone app ended while a training runs: the crash handler logs it and reports it to the error server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneCrashReportTest {

	@Test
	public void theAppEndedDuringATrainingIsLoggedAndReported() throws Exception {
		StandInServer server = new PhoneHost().online();
		PhoneRecording r = new PhoneRecording();
		r.start();

		// Destroying the activity mid-training is what triggers the crash handler here.
		r.host.activity.destroy();

		// The text field of the first error report received.
		String text = server.errorReports.get(0).get("text");
		assertTrue(text, text.contains("onDestroy() called while training is running"));
		// Exactly one file starting with error- must exist in the configuration root.
		File[] logs = new File(RunGPSBase.getInstance().getConfigurationRootPath()).listFiles((d, n) -> n.startsWith("error-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains(text));
		server.stop();
	}
}

/*
 * Starts TrainerUV, whose started intents are then read, and writes a temporary HTML report. The
 * report is opened with HelpHelper.OpenBrowser(..., true), and started intents are skipped until
 * the one for HTMLViewerActivity. In the viewer built from that intent, the WebView is the content
 * root's first child. Its last loaded URL must be a content URI that the resolver types as
 * text/html and whose stream yields the report text.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.rungps_uv_pro_full.TrainerUV;

@RunWith(RobolectricTestRunner.class)
public class HTMLViewerActivityTest {
	@Test
	public void showsAReportInTheApp() throws Exception {
		TrainerUV trainer = Robolectric.buildActivity(TrainerUV.class).setup().get();
		File report = File.createTempFile("report", ".html");
		try (FileWriter w = new FileWriter(report)) { w.write("<html>report</html>"); }

		// As ReportMakerDialog opens a report it made.
		HelpHelper.OpenBrowser("file://" + report.getAbsolutePath(), true);
		Intent viewer;
		// Loops because TrainerUV starts other activities too, such as the splash. An empty queue
		// returns null and fails the test here.
		do viewer = shadowOf(trainer).getNextStartedActivity();
		while (!viewer.getComponent().getClassName().equals(HTMLViewerActivity.class.getName()));

		HTMLViewerActivity activity = Robolectric.buildActivity(HTMLViewerActivity.class, viewer).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("text/html", activity.getContentResolver().getType(page));
		try (InputStream in = activity.getContentResolver().openInputStream(page)) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			assertEquals("<html>report</html>", new Scanner(in).useDelimiter("\\A").next());
		}
	}
}

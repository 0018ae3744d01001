/*
 * Stores a training, opens its info and has the app build an HTML report. It then checks the page
 * and its PNG pictures on disk, the viewer activity started for it, the content its WebView loads
 * and the ZIP export. The page is read from the reports directory first, so its text can be
 * compared in full with what the viewer's content URI returns.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.android.HTMLViewerActivity;

/**
 * The report of a training, made from its info, is an HTML page with its diagrams and map as PNG
 * files; it opens in the app's viewer, which reads it through the file provider, and is exported
 * as a ZIP with its pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingReportTest {

	@Test
	public void theReportPageOpensInTheViewerAndIsExportedAsZip() throws Exception {
		PhoneRecording r = new PhoneRecording();
		File dir = PhoneHost.storeTraining(Calendar.getInstance(), 10, 150, "Morning run");
		r.openTraining(dir);
		r.tapInList("createReport");
		// The export question appears only after the report is built, so the files checked below
		// exist by then.
		r.host.await(() -> r.host.texts.contains("Export the report as a ZIP file?"));

		File reports = new File(RunGPSBase.getInstance().GetReportsDir());
		File page = new File(reports, "TrainingReport.html");
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("Morning run") && html.contains("1.80"));
		// Each picture is a folder whose name ends in .png-dir and holds 1.png, under
		// TrainingReport-att next to the page.
		for (String png : new String[] {"speedDiagram", "altitudeDiagram", "map", "laps", "heartRateDiagram"})
			assertTrue(png, new File(reports, "TrainingReport-att/" + png + ".png-dir/1.png").length() > 0);

		Intent viewer;
		// Started intents are queued, so earlier ones are popped until the one for
		// HTMLViewerActivity. If none is left, Robolectric returns null and the test fails here.
		do viewer = shadowOf(r.host.activity.get()).getNextStartedActivity();
		while (!viewer.getComponent().getClassName().equals(HTMLViewerActivity.class.getName()));
		// The intent carries the page file's path, while the WebView loads a URI that the viewer's
		// content resolver serves. Reading that URI must give the same text as the file.
		assertEquals(page.getPath(), viewer.getData().getPath());
		HTMLViewerActivity shown = Robolectric.buildActivity(HTMLViewerActivity.class, viewer).setup().get();
		// The WebView is the first child of the built activity's content frame.
		WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
		try (InputStream in = shown.getContentResolver().openInputStream(loaded)) {
			// The \A delimiter makes Scanner return the whole stream as a single token.
			assertEquals(html, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}

		// button1 answers yes to the export question. The ZIP is named TA- plus the training title
		// and is stored in the exports directory.
		r.host.tapField("button1");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Saved to"));
		File zip = new File(RunGPSBase.getInstance().GetExportsDir(), "TA-Morning run.zip");
		try (ZipFile z = new ZipFile(zip)) {
			// Entries keep their paths relative to the reports folder, including the shared
			// stylesheet.
			for (String entry : List.of("TrainingReport.html", "rungps_v5.css", "TrainingReport-att/map.png-dir/1.png",
					"TrainingReport-att/speedDiagram.png-dir/1.png"))
				assertTrue(entry, z.getEntry(entry) != null);
		}
		// Closing the confirmation leads back to the training info dialog.
		r.host.tapField("button1");
		assertEquals("TrainingInfoDialog", r.host.dialog().getClass().getSimpleName());
	}
}

/*
 * Writes a small temporary HTML file and opens it through FileContentProvider.openFile in mode
 * "r". The content URI's path is the file's absolute path, and its query is the MIME type. The
 * bytes read from the returned descriptor must equal what was written.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileContentProviderTest {
	@Test
	public void servesAReportFileReadOnly() throws Exception {
		File report = File.createTempFile("report", ".html");
		try (FileWriter w = new FileWriter(report)) { w.write("<html>report</html>"); }

		ParcelFileDescriptor pfd = new FileContentProvider().openFile(
				Uri.parse("content://de.alsanor.rungps_uv_pro_full.htmlfileprovider" + report.getAbsolutePath() + "?text/html"), "r");
		// 64 bytes hold the 19-byte text; n bounds the String to what was read.
		byte[] buf = new byte[64];
		int n = new FileInputStream(pfd.getFileDescriptor()).read(buf);
		assertEquals("<html>report</html>", new String(buf, 0, n));
	}
}

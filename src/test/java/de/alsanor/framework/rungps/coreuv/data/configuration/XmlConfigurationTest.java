/*
 * Points the data root at a temporary folder and saves a Configuration holding a language, a URL
 * with &, < and >, a sports string with quotes, and a flag. It checks that the file starts with
 * the XML header and that a second Configuration, made without any load call, returns each value
 * unchanged.
 */
package de.alsanor.framework.rungps.coreuv.data.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings written to configuration.xml come back unchanged in a new Configuration, also text
 * that needs escaping in XML.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlConfigurationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedSettingsAreReadBack() throws Exception {
		// UseRoot must run before any Configuration is made, so that Save writes into the
		// temporary folder and the second instance reads that same file.
		Models.UseRoot(tmp.getRoot());

		Configuration c = new Configuration();
		c.setTextLanguage("DE");
		c.setLiveTrackingURL("http://localhost:8080/ping.jsp?a=1&b=<x>");
		c.setSports("v5;running;Nordic \"walking\";");
		c.setKeepBacklightTurnedOn(true);
		c.Save();

		String text = FileUtils.readFile(new File(tmp.getRoot(), Configuration.FILE_NAME).getPath());
		assertTrue(text.startsWith(XmlUtils.XML_HEADER));

		Configuration read = new Configuration();
		assertEquals("DE", read.getTextLanguage());
		assertEquals("http://localhost:8080/ping.jsp?a=1&b=<x>", read.getLiveTrackingURL());
		assertEquals("v5;running;Nordic \"walking\";", read.getSports());
		assertTrue(read.getKeepBacklightTurnedOn());
	}
}

/*
 * Holds helpers that save an XMLElement tree to a file, load one from a file, add a text child
 * element, and read typed values from a map of elements keyed by name. The typed getters return a
 * fixed default when the key is missing and parse the element's content otherwise.
 */
package de.alsanor.framework.rungps.coreuv.utils;

import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public class XmlUtils {
	
	/**
	 * Write an XML structure into a file, prepended with an XML header line
	 */
	public static void save(XMLElement xmlNode, String fileName) throws IOException
	{		
    	// The tree is turned into a string before the file is opened, so that step writes nothing
    	// to disk.
    	String content = xmlNode.toString();
    	
		FileOutputStream os = new FileOutputStream(fileName);
		PrintWriter pw = new PrintWriter(os);
		pw.println(XML_HEADER);
		pw.println(content);
		// PrintWriter hides write errors, so the check after close, which flushes first, is what
		// turns a failed write into an IOException.
		pw.close();
		if (pw.checkError()) throw new IOException("Could not write " + fileName);
		os.close();		
	}
	
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";

	public static void load(XMLElement xmlNode, String fileName) throws IOException
	{
		FileReader is = new FileReader(fileName);
		try {
			// The finally block closes the reader whether parsing succeeds or throws.
			xmlNode.parseFromReader(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Creates a child element with the given name and text content and adds it to parent.
	 */
	public static void append(XMLElement dummy, XMLElement parent, String tagName, String value) {
		XMLElement child = new XMLElement();
		child.setName(tagName);
		child.setContent(value);
		parent.addChild(child);
	}

	public static String getString(Map<String, XMLElement> map, String key) {
		XMLElement el = map.get(key);
		if(el == null) return null;
		return el.getContent();
	}

	public static double getDouble(Map<String, XMLElement> map, String key) {
		XMLElement el = map.get(key);
		if(el == null) return 0.0;
		// A missing key gives 0.0, but content that is not a number throws NumberFormatException.
		return Double.parseDouble(el.getContent());
	}

	public static int getInt(Map<String, XMLElement> map, String key) {
		return getInt(map, key, 0);
	}

	public static int getInt(Map<String, XMLElement> map, String key, int defaultValue) {
		XMLElement el = map.get(key);
		if(el == null) return defaultValue;
		return Integer.parseInt(el.getContent());
	}

	public static short getShort(Map<String, XMLElement> map, String key) {
		XMLElement el = map.get(key);
		if(el == null) return 0;
		return Short.parseShort(el.getContent());
	}

	public static long getLong(Map<String, XMLElement> map, String key) {
		XMLElement el = map.get(key);
		if(el == null) return 0;
		return Long.parseLong(el.getContent());
	}

	public static boolean getBool(Map<String, XMLElement> map, String key) {
		XMLElement el = map.get(key);
		if(el == null) return false;
		// Any content other than "true", in any letter case, gives false, the same as a missing
		// key.
		return Boolean.parseBoolean(el.getContent());
	}
}

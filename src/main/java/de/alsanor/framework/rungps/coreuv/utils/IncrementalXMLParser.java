package de.alsanor.framework.rungps.coreuv.utils;

import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.IOException;
import java.io.LineNumberReader;

/*
 * reads complete XML elements one at a time from a reader, buffering as
 * much input as needed
 */
public class IncrementalXMLParser {
	public IncrementalXMLParser(LineNumberReader reader) {
		lnr = reader;
	}

	LineNumberReader lnr;
	/**
	 * Holds input read but not yet consumed. Any text before a found element is dropped with it.
	 */
	StringBuilder sb = new StringBuilder();
	char cbuf[] = new char[1024];

	/**
	 * if the element is not fully in buffer, read more.
	 * 
	 * @param element
	 * @param maxChars
	 *            limit: if not fully in buffer AND more than that in buffer
	 *            alredy: give up and return null.
	 * @return element, or null if element is not completely in buffer.
	 */
	public XMLElement readElement(String element, int maxChars)
			throws IOException {
		// maxChars is checked only before a refill, so the buffer may exceed it by up to 1024
		// chars. Each refill adds one level of recursion.
		int top = sb.indexOf("<" + element);
		if (top < 0) {
			if (sb.length() > maxChars)
				return null; // give up
			if (readToBuffer() == false)
				return null; // give up
			return readElement(element, maxChars);
		}
		// Matches the first closing tag after the start tag.
		int end = sb.indexOf("</" + element, top + element.length());
		if (end < 0) {
			if (sb.length() > maxChars)
				return null; // give up
			if (readToBuffer() == false)
				return null; // give up
			return readElement(element, maxChars);
		}
		end = sb.indexOf(">", end);
		if (end < 0) {
			if (sb.length() > maxChars)
				return null; // give up
			if (readToBuffer() == false)
				return null; // give up
			return readElement(element, maxChars);
		}
		String elementString = sb.substring(top, end + 1);
		XMLElement xml = new XMLElement();
		xml.parseString(elementString);
		// Removes the element and everything before it, so the next call starts after it.
		sb.delete(0, end + 1);
		return xml;
	}

	boolean readToBuffer() throws IOException {
		int len = lnr.read(cbuf, 0, cbuf.length);
		// At end of stream, readElement returns null even if a partial element is still buffered.
		if (len <= 0)
			return false;
		sb.append(cbuf, 0, len);
		return true;
	}
}

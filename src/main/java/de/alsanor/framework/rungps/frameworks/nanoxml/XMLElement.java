package de.alsanor.framework.rungps.frameworks.nanoxml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A small XML element: name, attributes, text content and child elements.
 * Parsing goes through the platform's SAX parser; toString() gives the XML of
 * the whole subtree on one line, without header.
 */
public class XMLElement {

	private String name;
	private String content;
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<XMLElement> children = new Vector<XMLElement>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Text of the element, trimmed. A leaf read from XML has "" when it is empty;
	 * an element with children has null unless it holds text beside them.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void addChild(XMLElement child) {
		children.addElement(child);
	}

	/**
	 * The child list itself, in document order.
	 */
	public Vector<XMLElement> getChildren() {
		return children;
	}

	/**
	 * First direct child with that name, or null.
	 */
	public XMLElement getChild(String name) {
		for (XMLElement child : children) {
			if (name.equals(child.name))
				return child;
		}
		return null;
	}

	/**
	 * Direct children by name; with duplicate names the last one wins.
	 */
	public Map<String, XMLElement> getChildMap() {
		HashMap<String, XMLElement> map = new HashMap<String, XMLElement>();
		for (XMLElement child : children)
			map.put(child.name, child);
		return map;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, String.valueOf(value));
	}

	/**
	 * Value of the attribute, or null when it is absent.
	 */
	public String getStringAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Reads one XML document; its root element becomes this element.
	 * Any former children and attributes are dropped.
	 */
	public void parseFromReader(Reader reader) throws IOException {
		name = null;
		content = null;
		attributes.clear();
		children.clear();
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(new InputSource(reader), new TreeBuilder());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void parseString(String string) throws IOException {
		parseFromReader(new StringReader(string));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue(), true);
			sb.append('"');
		}
		boolean hasContent = content != null && content.length() > 0;
		if (!hasContent && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (hasContent)
			escape(sb, content, false);
		for (XMLElement child : children)
			child.write(sb);
		sb.append("</").append(name).append('>');
	}

	private static void escape(StringBuilder sb, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"':
				if (attribute) sb.append("&quot;");
				else sb.append(c);
				break;
			default: sb.append(c);
			}
		}
	}

	/**
	 * Builds the tree under this element from the parser's events.
	 */
	private class TreeBuilder extends DefaultHandler {
		private final Vector<XMLElement> stack = new Vector<XMLElement>();
		private final Vector<StringBuilder> texts = new Vector<StringBuilder>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			XMLElement e;
			if (stack.isEmpty()) {
				e = XMLElement.this;
			} else {
				e = new XMLElement();
				stack.lastElement().addChild(e);
			}
			e.name = qName;
			for (int i = 0; i < atts.getLength(); i++)
				e.attributes.put(atts.getQName(i), atts.getValue(i));
			stack.addElement(e);
			texts.addElement(new StringBuilder());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (!texts.isEmpty())
				texts.lastElement().append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			XMLElement e = stack.remove(stack.size() - 1);
			String text = texts.remove(texts.size() - 1).toString().trim();
			if (e.children.isEmpty() || text.length() > 0)
				e.content = text;
		}
	}
}

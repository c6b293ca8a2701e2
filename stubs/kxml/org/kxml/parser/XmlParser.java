/*
 * Stand-in for kXML 1's org.kxml.parser.XmlParser, which no registry serves: only the members
 * that XMLParser calls. The parsing itself is kxml2's (org.kxml2.io.KXmlParser).
 */
package org.kxml.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

import org.kxml.Attribute;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	private final KXmlParser parser = new KXmlParser();

	public XmlParser(Reader reader) throws IOException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Gives the next event, with entities decoded. A document that ends, cut off or whole, throws
	 * an IOException, so no caller loops past its end.
	 */
	public ParseEvent read() throws IOException {
		int type;
		try {
			type = parser.next();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		if (type == XmlPullParser.END_DOCUMENT) {
			throw new EOFException("read past the end of the document");
		}
		ParseEvent event = new ParseEvent(type == XmlPullParser.START_TAG ? 64
				: type == XmlPullParser.END_TAG ? 16 : type, parser.getText());
		if (parser.getName() != null) {
			event.name = parser.getName();
		}
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			event.attributes.addElement(new Attribute(parser.getAttributeName(i),
					parser.getAttributeValue(i)));
		}
		return event;
	}
}

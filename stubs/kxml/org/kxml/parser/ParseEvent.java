/*
 * Stand-in for kXML 1's org.kxml.parser.ParseEvent, which no registry serves: only the members
 * that XMLParser calls. Type 64 is a start tag, 16 an end tag; other events keep kxml2's type.
 */
package org.kxml.parser;

import java.util.Vector;

public class ParseEvent {
	private final int type;
	private final String text;
	/** Never null, so XMLParser.startTag and endTag can compare it on any event. */
	String name = "";
	Vector attributes = new Vector();

	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	/** A Vector of org.kxml.Attribute, empty but for start tags. */
	public Vector getAttributes() {
		return attributes;
	}
}

/*
 * Stand-in for kXML 1's org.kxml.Attribute, which no registry serves: only the members that
 * XMLParser calls.
 */
package org.kxml;

public class Attribute {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

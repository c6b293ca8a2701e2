/*
 * Checks XMLParser the way GMapDisplay drives it: stepping through events with read, testing them
 * with startTag and endTag, reading the text after a start tag, reading the current tag's
 * attributes, and getting an IOException at the end of input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** XMLParser as GMapDisplay uses it, over the kXML 1 stand-in. */
public class XMLParserTest {

	private static XMLParser parserOf(String xml) throws IOException {
		XMLParser parser = new XMLParser();
		// The first test expects the ß to come back intact, so createParser must read these bytes
		// as UTF-8.
		parser.createParser(xml.getBytes("UTF-8"));
		return parser;
	}

	@Test
	public void readsTagsAndTextOfAnIndentedDocument() throws IOException {
		XMLParser parser = parserOf("<?xml version=\"1.0\"?>\n<DirectionsResponse>\n"
				+ " <status>OK</status>\n <step>\n  <html_instructions>Head &lt;b&gt;north&lt;/b&gt; on Stra\u00dfe</html_instructions>\n"
				+ " </step>\n</DirectionsResponse>\n");
		parser.read();
		assertTrue(parser.startTag("DirectionsResponse"));
		// Whitespace between tags arrives as events of its own, so the loops skip forward to the
		// wanted tag instead of counting reads.
		do {
			parser.read();
		} while (!parser.startTag("status"));
		assertEquals("status", parser.getTagName());
		parser.read();
		assertEquals("OK", parser.getText());
		parser.read();
		assertTrue(parser.endTag("status"));
		// startTag checks the event type as well as the name, so it is false on the end tag of
		// status.
		assertFalse(parser.startTag("status"));
		do {
			parser.read();
		} while (!parser.startTag("html_instructions"));
		parser.read();
		// Entities are decoded, so escaped markup comes back as literal <b> tags.
		assertEquals("Head <b>north</b> on Stra\u00dfe", parser.getText());
		do {
			parser.read();
		} while (!parser.endTag("DirectionsResponse"));
	}

	@Test
	public void givesTheAttributesOfTheCurrentTag() throws IOException {
		XMLParser parser = parserOf("<location lat=\"48.85\" lng=\"2.35\"/>");
		parser.read();
		parser.setAttributes();
		assertEquals("2.35", parser.getValue("lng"));
		// An attribute that is absent gives an empty string, not null.
		assertEquals("", parser.getValue("alt"));
		assertArrayEquals(new String[] { "lat", "lng" }, parser.getAttributeNames());
		assertArrayEquals(new String[] { "48.85", "2.35" }, parser.getAttributeValues());
	}

	@Test
	public void readingPastTheEndOfACutOffDocumentThrows() throws IOException {
		XMLParser parser = parserOf("<DirectionsResponse>\n <status>OK</sta");
		try {
			// Bounded so that a parser that never throws fails the test rather than looping; 100
			// reads are far more than this short document has events.
			for (int i = 0; i < 100; i++) {
				parser.read();
			}
			fail("read past the end");
		} catch (IOException expected) {
		}
	}
}

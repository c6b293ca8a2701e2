import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import org.kxml.Attribute;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/**
 * Wraps a kXML pull parser over an in-memory byte array. Call createParser, then read() to
 * advance. Every query refers to the event from the latest read().
 */
public class XMLParser {
	private ByteArrayInputStream bin;
	private InputStreamReader in;
	private XmlParser parser;
	private ParseEvent pe;
	private String keyVal[][];

	/**
	 * Method to get the input stream and creates the parser obejct
	 * 
	 * @param b
	 *            input data stream from the url connection.
	 * @exception IOException
	 *                If an input or output exception occurred
	 */

	public void createParser(byte b[]) throws IOException {
		// Bytes are decoded as UTF-8, whatever the platform default encoding.
		bin = new ByteArrayInputStream(b);
		in = new InputStreamReader(bin, "UTF-8");
		parser = new XmlParser(in);
		// Gives pe a placeholder so queries before the first read() do not throw
		// NullPointerException.
		pe = new ParseEvent(1, "xyz");
	}

	/**
	 * Releases the stream and parser references by setting them to null
	 */

	public void closeParser() {
		// After this, every method except createParser throws NullPointerException until
		// createParser is called again.
		bin = null;
		in = null;
		parser = null;
		pe = null;
	}

	/**
	 * Method to check the start tag
	 * 
	 * @param str
	 *            String value to compare with the tag name
	 * @return a boolean TRUE if the current event of the parser is the startTag
	 *         and its name equals the specified string, otherwise FALSE
	 * @exception IOException
	 *                If an input or output exception occurred
	 */
	public boolean startTag(String str) throws IOException {
		// The name is fetched before the type is checked, so an event whose name is null throws
		// NullPointerException here. Matching is case-sensitive.
		String s = pe.getName();
		return (pe.getType() == 64) && (s.compareTo(str) == 0);
	}

	/**
	 * Method to check the end tag
	 * 
	 * @param str
	 *            String value to compare with the tag name
	 * @return a boolean TRUE if the current event of the parser is the endTag
	 *         and its name equals the specified string, otherwise FALSE
	 */

	public boolean endTag(String str) {
		String s = pe.getName();
		return (pe.getType() == 16) && (s.compareTo(str) == 0);
	}

	/**
	 * Returns the name of the current tag
	 * 
	 * @return tag name
	 */

	public String getTagName() {
		return pe.getName();
	}

	/**
	 * Method to retrieve the text data
	 * 
	 * @return string value
	 */
	public String getText() {
		return pe.getText();
	}

	/**
	 * Method to retrieve the attributes into the array.
	 * 
	 */
	public void setAttributes() {
		Attribute att;
		Enumeration e1;
		Vector attributes = pe.getAttributes();
		// Rebuilt on every call, so getValue sees only the attributes of the event that was
		// current when this last ran.
		keyVal = new String[attributes.size()][2];
		int i = 0;
		e1 = attributes.elements();
		while (e1.hasMoreElements()) {
			att = (Attribute) e1.nextElement();
			keyVal[i][0] = att.getName();
			keyVal[i][1] = att.getValue();
			i++;
		}
	}

	/**
	 * Method to retrieve the attributes values from the parser.
	 * @return String[] which has the stored values of parsed attributes
	 */
	public String[] getAttributeValues() {
		Attribute att;
		Enumeration e1;
		Vector attributes = pe.getAttributes();
		// Names from getAttributeNames and values from here line up by index for the same event.
		String Val[] = new String[attributes.size()];
		e1 = attributes.elements();
		int i = 0;
		while (e1.hasMoreElements()) {
			att = (Attribute) e1.nextElement();
			Val[i] = att.getValue();
			i++;
		}

		return Val;
	}

	/**
	 * Method to retrieve the attributes names from the parser
	 * @return String[] which has the stored values of parsed attribute names.
	 */
	public String[] getAttributeNames() {
		Attribute att;
		Enumeration e1;
		Vector attributes = pe.getAttributes();
		String Key[] = new String[attributes.size()];
		e1 = attributes.elements();
		int i = 0;
		while (e1.hasMoreElements()) {
			att = (Attribute) e1.nextElement();
			Key[i] = att.getName();
			i++;
		}

		return Key;
	}

	/**
	 * Method to retrieve the attribute value for the specified key
	 * @param key name of the attribute
	 * @return the stored value of the attribute, or an empty string if not found.
	 */
	public String getValue(String key) {
		String value = "";
		// keyVal is null until setAttributes runs, and until then this throws
		// NullPointerException. With duplicate names, the first match wins.
		for (int i = 0; i < keyVal.length; i++) {
			if (keyVal[i][0].compareTo(key) == 0) {
				value = keyVal[i][1];
				break;
			}
		}
		return value;
	}

	/**
	 * Method to read the data using the parser.
	 * 
	 * @exception IOException
	 */
	public void read() throws IOException {
		pe = parser.read();
	}

}

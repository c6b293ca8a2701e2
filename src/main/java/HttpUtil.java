import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs each request on its own thread and reports the outcome only through the HttpResponse set
 * here. With none set, results are dropped. A status of -1 in any callback marks failure.
 */
public class HttpUtil {
	private HttpResponse httpResponse;

	public HttpUtil() {
	}

	/**
	 * The field is read when a request finishes, not when it starts, so a listener set in between
	 * receives that result.
	 */
	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	/**
	 * This method will encode a URL parameter value by replacing every byte of its UTF-8 form,
	 * except letters, digits and "-_.~", with %XX
	 * 
	 * @param in
	 *            parameter value which needs to be encoded
	 * @return encoded value as string
	 */
	public static String encode(String in) {
		// '&', '=', '|', '#', '+' and spaces are all replaced, so this runs on each value and not on
		// the assembled URL. Example: "a b" becomes "a%20b". A null input throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = in.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = in.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c).toUpperCase());
			}
		}// for
		return sb.toString();
	}// encode

	/**
	 * This method is used to set the default HTTP headers for the connections.
	 * 
	 * @param c
	 *            HttpConnection object
	 */
	private static void setDefaultRequestHeaders(HttpConnection c)
			throws IOException {
		final String conf = System.getProperty("microedition.configuration");
		final String prof = System.getProperty("microedition.profiles");
		// With "MIDP-2.0" and "CLDC-1.1" this gives "Profile/MIDP-2.0 Configuration/CLDC-1.1". A
		// missing property appears as "null".
		String ua = "Profile/" + prof + " Configuration/" + conf;

		// Set some request headers (the defaults).
		c.setRequestProperty("User-Agent", ua);
		// Asks the server to close the connection after the response, so no connection is reused
		// between requests.
		c.setRequestProperty("Connection", "close");
		c.setRequestProperty("Content-Language", "en-US");
	}

	/**
	 * This method fetches a map image from the Google Static Maps API on a
	 * background thread and passes it to the registered HttpResponse.
	 * 
	 * @param zoomLevel
	 *            Zoom level for the map.
	 * @param width
	 *            Width of the map image in pixels.
	 * @param height
	 *            Height of the map image in pixels.
	 * @param sourceLocation
	 *            Source location used for the marker.
	 * @param destinationLocation
	 *            Destination location used for the marker.
	 * @param encodedPolyline
	 *            Encoded polyline of the path drawn on the map.
	 */
	public void getMapFromGoogle(final int zoomLevel, final int width,
			final int height, final String sourceLocation,
			final String destinationLocation, final String encodedPolyline) {
		// Returns at once. The network work happens on this new thread, and the result arrives
		// later through httpResponse.
		new Thread(new Runnable() {
			public void run() {
				StringBuffer url = new StringBuffer();
				url.append("http://maps.google.com/maps/api/staticmap?zoom=");
				url.append(zoomLevel);
				url.append("&size=");
				url.append(width);
				url.append("x");
				url.append(height);
				url.append("&sensor=false&maptype=roadmap&format=png&style=feature:road.local|element:labels");
				url.append("&markers=color:blue|");
				// The source gets the blue marker and the destination the red one. Each argument
				// is encoded on its own, so the "|" and ":" of the styles stay delimiters.
				url.append(HttpUtil.encode(sourceLocation));
				url.append("&markers=color:red|");
				url.append(HttpUtil.encode(destinationLocation));
				url.append("&path=color:0x0000ff|weight:5|enc:");
				url.append(HttpUtil.encode(encodedPolyline));
				String urlString = url.toString();

				HttpConnection hc = null;
				InputStream is = null;
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				byte[] data = null;
				int status = -1;

				try {
					hc = (HttpConnection) Connector.open(urlString,
							Connector.READ_WRITE);
					// Headers must be set before getResponseCode, which sends the request. After
					// that the connection no longer accepts request properties.
					HttpUtil.setDefaultRequestHeaders(hc);
					status = hc.getResponseCode();
					if (status == HttpConnection.HTTP_OK) {
						is = hc.openInputStream();
						int ch;
						long len = hc.getLength();
						// With a known length, at most len bytes are kept. A length of -1 means
						// unknown, so the stream is read to its end.
						if (len != -1) {
							for (int i = 0; i < len; i++) {
								if ((ch = is.read()) != -1) {
									byteOut.write(ch);
								}
							}
						} else {
							while ((ch = is.read()) != -1) {
								byteOut.write(ch);
							}
						}
						is.close();
						data = byteOut.toByteArray();
						// An empty body is reported through recievedImage with status -1 rather
						// than as an error message.
						if (data != null && data.length > 0) {
							if (httpResponse != null) {
								httpResponse.recievedImage(data, "map", status);
							}
						} else {
							if (httpResponse != null) {
								httpResponse.recievedImage(data, "map", -1);
							}
						}
					} else {
						if (httpResponse != null) {
							httpResponse.recievedData("Unknown error occurred",
									"map", -1);
						}
					}
				} catch (SecurityException se) {
					// Connector.open throws SecurityException when the user refuses network
					// access, hence the prompt to allow it.
					if (httpResponse != null) {
						httpResponse.recievedData("Select yes/allow option.",
								"map", -1);
					}
				} catch (Exception ioe) {
					// Any other failure, including IOException, ends here with status -1.
					if (httpResponse != null) {
						httpResponse.recievedData(
								"Unable to Connect. Exception", "map", -1);
					}
				} finally {
					// Each close has its own try, so a failure closing one resource does not skip
					// the rest.
					try {
						if (hc != null) {
							hc.close();
						}
					} catch (IOException e) {
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
					try {
						if (byteOut != null) {
							byteOut.close();
						}
					} catch (IOException e) {
					}
				}
			}// run
		}).start();
	}// getMapFromGoogle

	/**
	 * This method will get XML format of directions using Google Directions API.
	 * 
	 * @param sourceString
	 *            startLocation.getLatitude() + "," +
	 *            startLocation.getLongitude() or Name/Address of the Source
	 *            Location.
	 * @param destinationString
	 *            endLocation.getLatitude() + "," + endLocation.getLongitude() or
	 *            Name/Address of the Destination Location.
	 */
	public void getDirectionsXMLFromGoogle(final String sourceString,
			final String destinationString) {
		// Same threading and callback rules as getMapFromGoogle. Results carry the tag
		// "directions".
		new Thread(new Runnable() {
			public void run() {
				StringBuffer url = new StringBuffer();
				url.append("http://maps.googleapis.com/maps/api/directions/xml?");
				url.append("origin=");
				// Spaces in addresses become %20. For example, "Main St" as origin gives
				// "origin=Main%20St".
				url.append(HttpUtil.encode(sourceString));
				url.append("&destination=");
				url.append(HttpUtil.encode(destinationString));
				url.append("&alternatives=true");
				url.append("&units=metric");
				url.append("&sensor=false");
				String urlString = url.toString();

				HttpConnection hc = null;
				DataInputStream dis = null;
				DataOutputStream dos = null;
				StringBuffer messagebuffer = new StringBuffer();
				int status = -1;

				try {
					hc = (HttpConnection) Connector.open(urlString,
							Connector.READ_WRITE);
					HttpUtil.setDefaultRequestHeaders(hc);
					status = hc.getResponseCode();
					if (status == HttpConnection.HTTP_OK) {
						dis = new DataInputStream(hc.openInputStream());
						// The body is UTF-8 text, so a character may take several bytes.
						InputStreamReader reader = new InputStreamReader(dis, "UTF-8");
						int ch;
						long len = hc.getLength();
						// Same length rule as the map download: at most len reads when the length
						// is known, otherwise until end of stream.
						if (len != -1) {
							for (int i = 0; i < len; i++) {
								if ((ch = reader.read()) != -1) {
									messagebuffer.append((char) ch);
								}
							}
						} else {
							while ((ch = reader.read()) != -1) {
								messagebuffer.append((char) ch);
							}
						}
						dis.close();
						String responseString = messagebuffer.toString();
						if (responseString != null) {
							// Leading and trailing whitespace is removed before the XML reaches
							// the listener.
							responseString = responseString.trim();
							if (httpResponse != null) {
								httpResponse.recievedData(responseString,
										"directions", status);
							}
						} else {
							if (httpResponse != null) {
								httpResponse.recievedData(responseString,
										"directions", -1);
							}
						}
					} else {
						if (httpResponse != null) {
							httpResponse.recievedData("Unknown error occurred",
									"directions", -1);
						}
					}
				} catch (SecurityException se) {
					if (httpResponse != null) {
						httpResponse.recievedData("Select yes/allow option.",
								"directions", -1);
					}
				} catch (Exception ioe) {
					if (httpResponse != null) {
						// Appends whatever part of the body was read before the failure, possibly
						// nothing.
						httpResponse.recievedData(
								"Unable to Connect. Exception"
										+ messagebuffer.toString(),
								"directions", -1);
					}
				} finally {
					// Closed independently for the same reason as in getMapFromGoogle.
					try {
						if (hc != null) {
							hc.close();
						}
					} catch (IOException e) {
					}
					try {
						if (dis != null) {
							dis.close();
						}
					} catch (IOException e) {
					}
					try {
						if (dos != null) {
							dos.close();
						}
					} catch (IOException e) {
					}
				}
			}// run
		}).start();
	}
}// HttpUtil

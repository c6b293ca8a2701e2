/*
 * Stand-in for the two web services that HttpUtil asks, which can't be reached here: the
 * Directions web service (XML) and the Static Maps web service (PNG). The app reaches it through
 * the HTTP proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Run: java stubs/maps/MapsStandIn.java PORT
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MapsStandIn {
	/** Real places with their coordinates: name, lat, lng. */
	private static final String[][] PLACES = {
			{ "Paris, France", "48.8566", "2.3522" },
			{ "Lyon, France", "45.7640", "4.8357" },
			{ "Marseille, France", "43.2965", "5.3698" },
			{ "London, UK", "51.5074", "-0.1278" },
			{ "Berlin, Germany", "52.5200", "13.4050" },
			{ "Madrid, Spain", "40.4168", "-3.7038" },
			{ "Rome, Italy", "41.9028", "12.4964" },
			{ "New York, NY, USA", "40.7128", "-74.0060" },
			{ "Mumbai, India", "19.0760", "72.8777" },
			{ "Bangalore, India", "12.9716", "77.5946" },
			{ "Tokyo, Japan", "35.6762", "139.6503" },
			{ "Sydney, Australia", "-33.8688", "151.2093" },
			{ "Z\u00fcrich, Switzerland", "47.3769", "8.5417" } };
	/**
	 * Unlike the Directions web service, which geocodes any address, this finds only a "lat,lng"
	 * pair or a PLACES name up to its first comma; anything else gives NOT_FOUND.
	 */
	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d+(?:\\.\\d+)?),\\s*(-?\\d+(?:\\.\\d+)?)");
	/** One fixed speed for every route: 80 km/h, in metres a second. */
	private static final double SPEED = 80 / 3.6;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		Thread.currentThread().join(); // serves until the process is stopped
	}

	/** Listens on 127.0.0.1 (port 0 picks a free one) and serves on a daemon thread. */
	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					serve(socket);
				} catch (Exception e) {
					// a broken or malformed request ends only its own connection
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	private static void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String requestLine = readLine(in);
		while (!readLine(in).isEmpty()) {
			// headers are not needed
		}
		OutputStream out = socket.getOutputStream();
		if (!requestLine.matches("\\p{ASCII}*")) {
			answer(out, 400, "text/plain", "Bad request: not percent-encoded".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		// "GET http://host/path?query HTTP/1.1" through a proxy, "GET /path?query HTTP/1.1" directly
		String target = requestLine.split(" ")[1].replaceFirst("^https?://[^/]*", "");
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, List<String>> params = new HashMap<>();
		for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>()).add(value);
			}
		}
		if (path.equals("/maps/api/directions/xml")) {
			answer(out, 200, "text/xml; charset=UTF-8", directions(first(params, "origin"), first(params, "destination")));
		} else if (path.equals("/maps/api/staticmap")) {
			byte[] png;
			try {
				png = staticMap(first(params, "size"), first(params, "path"), params.getOrDefault("markers", List.of()));
			} catch (IllegalArgumentException e) {
				answer(out, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.US_ASCII));
				return;
			}
			answer(out, 200, "image/png", png);
		} else {
			answer(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static void answer(OutputStream out, int status, String type, byte[] body) throws IOException {
		String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : "Not Found";
		out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** A "lat,lng" or a known place name, looked up without regard to case: {lat, lng}, or null. */
	private static double[] locate(String place) {
		Matcher m = LAT_LNG.matcher(place.trim());
		if (m.matches()) {
			return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
		}
		String[] known = known(place);
		return known == null ? null : new double[] { Double.parseDouble(known[1]), Double.parseDouble(known[2]) };
	}

	private static String[] known(String place) {
		for (String[] p : PLACES) {
			if (p[0].substring(0, p[0].indexOf(',')).equalsIgnoreCase(place.trim())) {
				return p;
			}
		}
		return null;
	}

	private static String address(String place, double[] at) {
		String[] known = known(place);
		return known != null ? known[0] : String.format(Locale.ROOT, "%.5f,%.5f", at[0], at[1]);
	}

	private static byte[] directions(String origin, String destination) {
		double[] from = locate(origin);
		double[] to = locate(destination);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (from == null || to == null) {
			xml.append(" <status>NOT_FOUND</status>\n");
		} else {
			xml.append(" <status>OK</status>\n");
			// Every found pair gets the same two routes, made of great-circle legs rather than
			// roads as the real service uses: a direct one, and one through the corner at the
			// destination's latitude and the origin's longitude.
			double[] corner = { to[0], from[1] };
			route(xml, "Direct", address(origin, from), address(destination, to), from, to);
			route(xml, "Meridian, then parallel", address(origin, from), address(destination, to), from, corner, to);
		}
		return xml.append("</DirectionsResponse>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A route of one leg that goes straight from each point to the next, one step each. */
	private static void route(StringBuilder xml, String summary, String startAddress, String endAddress, double[]... points) {
		xml.append(" <route>\n  <summary>").append(summary).append("</summary>\n  <leg>\n");
		double total = 0;
		for (int i = 1; i < points.length; i++) {
			double metres = metres(points[i - 1], points[i]);
			total += metres;
			xml.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n");
			location(xml, "    ", "start_location", points[i - 1]);
			location(xml, "    ", "end_location", points[i]);
			xml.append("    <polyline>\n     <points>").append(encode(points[i - 1], points[i]))
					.append("</points>\n    </polyline>\n");
			// Times come from one fixed speed, with no road or traffic data as the real service
			// has.
			measure(xml, "    ", "duration", Math.round(metres / SPEED), duration(metres));
			xml.append("    <html_instructions>").append(i == 1 ? "Head" : "Turn to head").append(" &lt;b&gt;")
					.append(heading(points[i - 1], points[i])).append("&lt;/b&gt; toward &lt;b&gt;").append(endAddress)
					.append("&lt;/b&gt;</html_instructions>\n");
			measure(xml, "    ", "distance", Math.round(metres), distance(metres));
			xml.append("   </step>\n");
		}
		measure(xml, "   ", "duration", Math.round(total / SPEED), duration(total));
		measure(xml, "   ", "distance", Math.round(total), distance(total));
		location(xml, "   ", "start_location", points[0]);
		location(xml, "   ", "end_location", points[points.length - 1]);
		xml.append("   <start_address>").append(startAddress).append("</start_address>\n");
		xml.append("   <end_address>").append(endAddress).append("</end_address>\n  </leg>\n");
		xml.append("  <overview_polyline>\n   <points>").append(encode(points))
				.append("</points>\n  </overview_polyline>\n </route>\n");
	}

	private static void location(StringBuilder xml, String indent, String name, double[] at) {
		xml.append(indent).append('<').append(name).append(">\n").append(indent)
				.append(String.format(Locale.ROOT, " <lat>%.7f</lat>\n", at[0])).append(indent)
				.append(String.format(Locale.ROOT, " <lng>%.7f</lng>\n", at[1])).append(indent)
				.append("</").append(name).append(">\n");
	}

	private static void measure(StringBuilder xml, String indent, String name, long value, String text) {
		xml.append(indent).append('<').append(name).append(">\n").append(indent).append(" <value>").append(value)
				.append("</value>\n").append(indent).append(" <text>").append(text).append("</text>\n")
				.append(indent).append("</").append(name).append(">\n");
	}

	/** Great-circle distance in metres. */
	private static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String distance(double metres) {
		if (metres < 1000) {
			return Math.round(metres) + " m";
		}
		return metres < 10000 ? String.format(Locale.ROOT, "%.1f km", metres / 1000) : Math.round(metres / 1000) + " km";
	}

	private static String duration(double metres) {
		long mins = Math.max(1, Math.round(metres / SPEED / 60));
		String text = (mins % 60) + (mins % 60 == 1 ? " min" : " mins");
		return mins < 60 ? text : (mins / 60) + (mins / 60 == 1 ? " hour " : " hours ") + text;
	}

	/** The compass point of the initial bearing from a to b. */
	private static String heading(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dLng = Math.toRadians(b[1] - a[1]);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		String[] points = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };
		return points[(int) Math.round((bearing + 360) / 45) % 8];
	}

	/** The encoded polyline format: each coordinate's change in 1e-5 degrees, 5 bits a character. */
	private static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static List<double[]> decode(String encoded) {
		List<double[]> points = new ArrayList<>();
		long[] last = new long[2];
		int i = 0;
		while (i < encoded.length()) {
			for (int k = 0; k < 2; k++) {
				long v = 0;
				int shift = 0, c;
				do {
					if (i >= encoded.length() || shift > 30) {
						throw new IllegalArgumentException("cut-off polyline");
					}
					c = encoded.charAt(i++) - 63;
					if (c < 0 || c > 63) {
						throw new IllegalArgumentException("not a polyline character");
					}
					v |= (long) (c & 0x1f) << shift;
					shift += 5;
				} while (c >= 0x20);
				last[k] += (v & 1) != 0 ? ~(v >> 1) : v >> 1;
			}
			points.add(new double[] { last[0] / 1e5, last[1] / 1e5 });
		}
		if (points.isEmpty()) {
			throw new IllegalArgumentException("no path");
		}
		return points;
	}

	/** size "WxH"; path "color:0xRRGGBB|weight:N|enc:POLYLINE"; markers "color:C|label:L|LOCATION|...". */
	private static byte[] staticMap(String size, String path, List<String> markers) throws IOException {
		Matcher wh = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(size);
		if (!wh.matches() || Integer.parseInt(wh.group(1)) == 0 || Integer.parseInt(wh.group(2)) == 0) {
			throw new IllegalArgumentException("size");
		}
		int width = Integer.parseInt(wh.group(1)), height = Integer.parseInt(wh.group(2));
		int enc = path.indexOf("enc:");
		if (enc < 0) {
			throw new IllegalArgumentException("path");
		}
		List<double[]> line = decode(path.substring(enc + 4));
		Matcher color = Pattern.compile("color:0x([0-9a-fA-F]{6})").matcher(path);
		Matcher weight = Pattern.compile("weight:(\\d+)").matcher(path);
		List<double[]> pins = new ArrayList<>();
		for (String marker : markers) {
			int located = 0;
			for (String item : marker.split("\\|")) {
				if (item.startsWith("label:") && !item.matches("label:[A-Z0-9]")) {
					throw new IllegalArgumentException("a label is one character, A-Z or 0-9");
				} else if (!item.matches("(color|size|label):.*")) {
					double[] at = locate(item);
					if (at == null) {
						throw new IllegalArgumentException("marker location " + item);
					}
					pins.add(at);
					located++;
				}
			}
			if (located == 0) {
				throw new IllegalArgumentException("a marker without a location");
			}
		}
		// fit every point into the image, with a margin, north up
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (List<double[]> list : List.of(line, pins)) {
			for (double[] p : list) {
				minLat = Math.min(minLat, p[0]);
				maxLat = Math.max(maxLat, p[0]);
				minLng = Math.min(minLng, p[1]);
				maxLng = Math.max(maxLng, p[1]);
			}
		}
		double margin = 0.1, spanLat = Math.max(maxLat - minLat, 1e-5), spanLng = Math.max(maxLng - minLng, 1e-5);
		double sx = width * (1 - 2 * margin) / spanLng, sy = -height * (1 - 2 * margin) / spanLat;
		AffineTransform fit = new AffineTransform(sx, 0, 0, sy, width * margin - sx * minLng, height * margin - sy * maxLat);
		Path2D.Double drawn = new Path2D.Double();
		drawn.moveTo(line.get(0)[1], line.get(0)[0]);
		for (double[] p : line) {
			drawn.lineTo(p[1], p[0]);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xf2efe9));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(color.find() ? Integer.parseInt(color.group(1), 16) : 0x0000ff));
		g.setStroke(new BasicStroke(weight.find() ? Integer.parseInt(weight.group(1)) : 5,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(fit.createTransformedShape(drawn));
		g.setColor(Color.RED);
		for (double[] p : pins) {
			Point2D at = fit.transform(new Point2D.Double(p[1], p[0]), null);
			g.fill(new Ellipse2D.Double(at.getX() - 5, at.getY() - 5, 10, 10));
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}

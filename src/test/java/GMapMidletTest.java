/*
 * Drives GMapMidlet end to end inside the headless MicroEmulator host. Each test starts the MIDlet
 * afresh, types into the search form's two text fields and fires commands straight through
 * commandAction. It then polls the current Displayable until the expected screen appears. HTTP
 * goes through the JVM proxy properties to a MapsStandIn server, started once for the class on a
 * free port, so a test can point http.proxyPort elsewhere to make requests fail or hang.
 * startMidlet sets the port back before each test, and private commands and the route list are
 * reached by reflection on GMapDisplay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet in its host, headless, its HTTP proxied to the maps stand-in. */
public class GMapMidletTest {
	/**
	 * Pattern for one list entry, and for the head of the details text, filled with the route
	 * number by String.format; the \\d+ parts let distance and time vary, and "hours?" and "mins?"
	 * accept both singular and plural.
	 */
	private static final String ROUTE = "Route %d : .+\nDistance : \\d+ km\nTime : \\d+ hours? \\d+ mins?";
	private static String standInPort;
	private GMapDisplay gmap;

	@BeforeClass
	public static void startMapsStandIn() throws IOException {
		// Port 0 lets the system choose a free port; the server thread is a daemon, so it does not
		// keep the JVM alive after the tests.
		standInPort = String.valueOf(MapsStandIn.start(0).getLocalPort());
		// Only the host is set once; the port is set per test in startMidlet because some tests
		// point it at another socket.
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@Before
	public void startMidlet() throws Exception {
		System.setProperty("http.proxyPort", standInPort);
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GMapMidlet" });
		// Waits for the first screen; this same object is later used both as the form and as the
		// command listener.
		gmap = (GMapDisplay) waitFor(d -> d instanceof GMapDisplay);
	}

	private static Displayable current() {
		return Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * Polls every 10 ms for up to 10 seconds, because screens change after the triggering call
	 * returns, for example when an HTTP reply arrives, and returns the first current screen the
	 * predicate accepts.
	 */
	private static Displayable waitFor(Predicate<Displayable> shown) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Displayable d = current();
			if (d != null && shown.test(d)) {
				return d;
			}
			Thread.sleep(10);
		}
		// fail throws, so the return below is never reached; the message names the screen that was
		// shown instead.
		fail("not shown; the current screen is " + current().getTitle());
		return null;
	}

	private static Displayable waitForTitle(String title) throws Exception {
		return waitFor(d -> title.equals(d.getTitle()));
	}

	private static String alertText() throws Exception {
		return ((Alert) waitFor(d -> d instanceof Alert)).getString();
	}

	/** A private field of GMapDisplay: static with owner null. */
	private static Object field(String name, GMapDisplay owner) throws Exception {
		Field field = GMapDisplay.class.getDeclaredField(name);
		// setAccessible lets the test read private members; for a static field the owner argument
		// is ignored.
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Fills the fields at indices 0 and 1 and fires the search command as if it were pressed; the
	 * result comes later, so callers wait for it.
	 */
	private void search(String source, String destination) throws Exception {
		((TextField) gmap.get(0)).setString(source);
		((TextField) gmap.get(1)).setString(destination);
		gmap.commandAction((Command) field("searchCmd", null), gmap);
	}

	/** Selects a route of the list and gives the details form it opens. */
	private Form details(int index) throws Exception {
		// Uses a "lat,lng" source and a place name with a non-ASCII letter; MapsStandIn answers
		// 400 to a request line that is not ASCII, so this also checks that the name reaches it
		// percent-encoded.
		search("48.85,2.35", "Z\u00fcrich");
		List routes = (List) waitForTitle("Available Routes");
		// Selecting alone notifies no listener, so the select command is fired by hand with the
		// list as its displayable.
		routes.setSelectedIndex(index, true);
		gmap.commandAction(GMapDisplay.selectCmd, routes);
		return (Form) waitForTitle("Route Details");
	}

	private static String text(Form form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	@Test
	public void startShowsTheSearchForm() {
		assertEquals("Google Map", gmap.getTitle());
		assertEquals("Enter Source", gmap.get(0).getLabel());
		assertEquals("Enter Destination", gmap.get(1).getLabel());
	}

	@Test
	public void searchListsTheRoutes() throws Exception {
		search("Paris", "Lyon");
		List routes = (List) waitForTitle("Available Routes");
		assertEquals(2, routes.size());
		assertTrue(routes.getString(0), routes.getString(0).matches(String.format(ROUTE, 1)));
		assertTrue(routes.getString(1), routes.getString(1).matches(String.format(ROUTE, 2)));
	}

	@Test
	public void selectingARouteShowsItsSteps() throws Exception {
		// Route 2 is MapsStandIn's two-leg route, south along the meridian from 48.85 to Zürich's
		// latitude and then east, hence two steps.
		String shown = text(details(1));
		assertTrue(shown, shown.matches(String.format(ROUTE, 2) + "Total Steps: 2\n\n"
				+ "Step 1:\nHead <b>south</b> toward <b>Z\u00fcrich, Switzerland</b>\n\n"
				+ "Step 2:\nTurn to head <b>east</b> toward <b>Z\u00fcrich, Switzerland</b>\n\n"));
	}

	@Test
	public void showMapShowsTheMapAndBackReturnsScreenByScreen() throws Exception {
		Form details = details(0);
		gmap.commandAction(GMapDisplay.showMapCmd, details);
		// The map screen is recognised by an ImageItem as its first item.
		Form map = (Form) waitFor(d -> d instanceof Form && ((Form) d).size() > 0 && ((Form) d).get(0) instanceof ImageItem);
		assertEquals(gmap.getWidth(), ((ImageItem) map.get(0)).getImage().getWidth());
		// Each back goes up one screen: map to details, details to the routes list, and the list
		// to the search form.
		gmap.commandAction(GMapDisplay.backCmd, map);
		gmap.commandAction(GMapDisplay.backCmd, waitFor(d -> d == details));
		gmap.commandAction(GMapDisplay.backCmd, waitForTitle("Available Routes"));
		waitFor(d -> d == gmap);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		gmap.commandAction((Command) field("exitCmd", null), gmap);
		// Exit takes effect synchronously: right after commandAction, the bridge no longer reports
		// the same MIDlet.
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void searchErrorsShowTheirAlerts() throws Exception {
		// A one-letter source gets the input alert; an unknown name such as Atlantis reaches
		// MapsStandIn, which answers NOT_FOUND.
		search("P", "Lyon");
		assertEquals("Input source and destination field", alertText());
		// Each alert must lead back to the search form before the next search.
		waitFor(d -> d == gmap);
		search("Atlantis", "Lyon");
		assertEquals("No Routes Found", waitFor(d -> d instanceof Alert).getTitle());
		waitFor(d -> d == gmap);
		// Binding and then closing a ServerSocket yields a port with no listener, so the
		// connection to the proxy is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		search("Paris", "Lyon");
		assertEquals("Unable to Fetch. Try Again", alertText());
	}

	@Test
	public void aFailedMapShowsTheErrorOverTheDetails() throws Exception {
		Form details = details(0);
		// a path the maps stand-in can't decode, so it answers 400
		((Route) ((Vector) field("routeVector", gmap)).elementAt(0)).setOverviewPolylinePoints("~~");
		gmap.commandAction(GMapDisplay.showMapCmd, details);
		assertEquals("Unable to Fetch. Try Again", alertText());
		// After the map fails, the alert returns to the details rather than to the search form.
		waitFor(d -> d == details);
	}

	@Test
	public void backOnPleaseWaitReturnsToTheSearchFormAndDropsTheAnswer() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			search("Paris", "Lyon");
			// Back is pressed while the request still hangs on the wait screen.
			gmap.commandAction(GMapDisplay.backCmd, waitForTitle("Please Wait"));
			waitFor(d -> d == gmap);
		} // closing it fails the request late
		// Gives the late failure time to arrive; the search form must still be current, with no
		// alert or list shown for the dropped request.
		Thread.sleep(1000);
		assertSame(gmap, current());
	}
}

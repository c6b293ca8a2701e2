/*
 * Starts the application by showing the route search form, which is created together with the
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMapMidlet extends MIDlet {

	Display display = Display.getDisplay(this);
	GMapDisplay gmap = new GMapDisplay(this);

	public void startApp() {
		display.setCurrent(gmap);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}

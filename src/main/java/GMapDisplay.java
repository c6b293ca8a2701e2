/*
 * Collects a source and a destination, asks HttpUtil for directions, and receives the answer
 * through the HttpResponse callbacks. parseDirectionsXML then turns the directions XML into Route,
 * Leg and Step objects kept in routeVector. The screens form a chain: this search form, a waiting
 * form, the route list, the details form, a second waiting form and the map form, and this object
 * listens to all of them. commandAction tells the screens apart by identity, so routeList,
 * routeDetailsForm and mapForm must be the instances actually shown. The index picked in routeList
 * selects the same element of routeVector for both the details and the map request.
 */
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the search screen itself and as the listener for every command and every HTTP answer in
 * the app.
 */
public class GMapDisplay extends Form implements CommandListener,
		HttpResponse {
	GMapMidlet midlet;
	// Command declaration
	private static final Command searchCmd = new Command("Search", Command.SCREEN,1);
	private static final Command exitCmd = new Command("Exit", Command.EXIT, 2);
	/**
	 * Back is shared by the waiting, list, details and map screens, and commandAction compares
	 * commands by reference, so these static instances must be the ones added to those screens.
	 */
	public static final Command backCmd = new Command("Back", Command.BACK, 2);
	public static final Command showMapCmd = new Command("showMap", Command.SCREEN, 1);
	public static final Command selectCmd = new Command("Select", Command.SCREEN, 1);
	// Screen Fields
	private TextField sourceField, destinationField;

	/**
	 * A single HttpUtil serves both directions and map requests; its response listener is set
	 * before each request and cleared when the user backs out.
	 */
	private HttpUtil util; // Used in connecting to Server
	private Form mapForm = null;
	/** The screen that opened "Please Wait", where its Back returns. */
	private Displayable waitingFormCaller;
	private XMLParser xmlParser; // To parse Received Data
	private Vector routeVector; // Stores Route Details
	private Form routeDetailsForm; // Display Route Details
	private List routeList; // Display List Of Routes

	/**
	 * Passed unchanged to every map request; nothing after the constructor changes it from 12.
	 */
	private int zoomLevel;
	private int width;
	private int height;

	public GMapDisplay(GMapMidlet midlet) {
		super("Google Map");
		this.midlet = midlet;
		// Initialising Values
		zoomLevel = 12;
		// Holds only the routes of the latest search; parseDirectionsXML clears it before each
		// parse.
		routeVector = new Vector();
		// Initializing TextField
		sourceField = new TextField("Enter Source", null, 1024, TextField.ANY);
		destinationField = new TextField("Enter Destination", null, 1024,
				TextField.ANY);
		// Initialising Variables
		util = new HttpUtil();
		// The form's size is read once here and becomes the requested map image size for every
		// route.
		width = getWidth();
		height = getHeight();

		// Appending Screen Componets
		append(sourceField);
		append(destinationField);

		// Adding Commands
		addCommand(searchCmd);
		addCommand(exitCmd);
		// Setting Commad Listener (which class will handle the Commands)
		setCommandListener(this);

	}

	/**
	 * This method will create form on which "Please Wait" mesage is displayed
	 * while user is waiting for data to load
	 */
	private void showWaitingForm(Displayable caller) {
		// Remembered because Back on the waiting form matches no known screen in commandAction and
		// falls to the generic Back branch, which returns to this caller.
		waitingFormCaller = caller;
		// Create waiting Form and display msg
		Form form = new Form("Please Wait");
		form.append("Fetching Please Wait....");
		form.addCommand(backCmd);
		form.setCommandListener(this);
		midlet.display.setCurrent(form);

	}

	private void showSelectedRouteMap(Image img) {

		// Built once and reused; deleteAll drops the image of any earlier map before the new one
		// is appended.
		if (mapForm == null) {
			mapForm = new Form("");
			mapForm.addCommand(backCmd);
			mapForm.setCommandListener(this);
		}
		mapForm.deleteAll();
		mapForm.append(img);
		midlet.display.setCurrent(mapForm);

	}

	private void showRouteDetails(int index) {
		// index comes from routeList, which was built from this same vector, so position 0 is the
		// item shown as Route 1; an index outside the vector makes elementAt throw.
		Route route = (Route) routeVector.elementAt(index);
		String selectedRouteDetails = route.getRouteDetails();
		if (routeDetailsForm == null) {
			routeDetailsForm = new Form("Route Details");
			routeDetailsForm.addCommand(showMapCmd);
			routeDetailsForm.addCommand(backCmd);
			routeDetailsForm.setCommandListener(this);
		}
		// The form is reused across routes, so the previous route's text is cleared first; the
		// header repeats the list item text, for example Route 2 for index 1, before the full
		// details.
		routeDetailsForm.deleteAll();
		routeDetailsForm.append("Route " + (index + 1) + " : " + route.getSummary() + "\n"
				+ "Distance : " + route.getDistance() + "\n" + "Time : "
				+ route.getTimeToTravel());
		routeDetailsForm.append(selectedRouteDetails);
		midlet.display.setCurrent(routeDetailsForm);
	}

	/**
	 * Route XML arrives tagged "directions". A successful answer tagged "map" is treated as a
	 * failure here because map images are handled by recievedImage, and a successful answer with
	 * any other tag is ignored. On failure, map errors fall back to the details screen and all
	 * others fall back to the search form.
	 */
	public void recievedData(String responseData, String screen, int status) {
		if (status == HttpConnection.HTTP_OK) {
			if (screen.equals("directions")) {
				parseDirectionsXML(responseData);
			} else if (screen.equals("map")) {
				// Create Alert instance and display msg
				Alert alert = new Alert("Error");
				alert.setString("Unable to Fetch. Try Again");
				alert.setTimeout(1500);
				// The alert shows for 1500 ms, after which the display moves to routeDetailsForm,
				// the screen the map was requested from.
				midlet.display.setCurrent(alert, routeDetailsForm);
			}
		} else {
			// Create Alert instance and display msg
			Alert alert = new Alert("Error");
			alert.setString("Unable to Fetch. Try Again");
			alert.setTimeout(1500);
			if (screen.equals("map")) {
				midlet.display.setCurrent(alert, routeDetailsForm);
			} else {
				// set Current Screen
				midlet.display.setCurrent(alert, this);
			}
		}

	}

	/**
	 * Only successful "map" answers are decoded. If Image.createImage cannot decode the data, or
	 * the data is null, the exception becomes an error alert over the details screen.
	 */
	public void recievedImage(byte[] responseData, String screen, int status) {
		if (status == HttpConnection.HTTP_OK) {
			if (screen.equals("map")) {
				try {
					Image mapImage = Image.createImage(responseData, 0,
							responseData.length);
					showSelectedRouteMap(mapImage);
				} catch (Exception e) {
					// Create Alert instance and display msg
					Alert alert = new Alert("Error");
					alert.setString("Unable to Fetch. Try Again");
					alert.setTimeout(1500);
					midlet.display.setCurrent(alert, routeDetailsForm);
				}
			}
		} else {
			// Create Alert instance and display msg
			Alert alert = new Alert("Error");
			alert.setString("Unable to Fetch. Try Again");
			alert.setTimeout(1500);
			if (screen.equals("map")) {
				midlet.display.setCurrent(alert, routeDetailsForm);
			} else {
				// set Current Screen
				midlet.display.setCurrent(alert, this);
			}
		}
	}

	/**
	 * Display Directions Result
	 */
	private void showRouteList() {
		// A new List is built on each search so that its items line up with the freshly parsed
		// routeVector; each item reads like "Route 1 : summary" followed by distance and time
		// lines.
		routeList = new List("Available Routes", List.IMPLICIT);
		for (int i = 0; i < routeVector.size(); i++) {
			Route route = (Route) routeVector.elementAt(i);
			routeList.append("Route " + (i + 1) + " : " + route.getSummary()
					+ "\n" + "Distance : " + route.getDistance() + "\n"
					+ "Time : " + route.getTimeToTravel(), null);
		}
		routeList.addCommand(backCmd);
		// With selectCmd as the select command, choosing an item reaches commandAction as
		// selectCmd rather than List.SELECT_COMMAND.
		routeList.setSelectCommand(selectCmd);
		routeList.setCommandListener(this);
		midlet.display.setCurrent(routeList);
	}

	/**
	 * Walks the XML with a pull-style parser in which each element is handled by a loop that reads
	 * events until that element's end tag. The text of a field is taken from the event right after
	 * its start tag. Any exception, such as an unsupported encoding or a parser error, ends in an
	 * error alert over the search form.
	 */
	private void parseDirectionsXML(String XMLData) {
		try {
			// Creating XML Parser and Parsing XML String
			xmlParser = new XMLParser();
			// UTF-8, the encoding createParser reads.
			xmlParser.createParser(XMLData.getBytes("UTF-8"));

			// Routes are collected only after a status element with text OK has been read. A
			// status placed after the routes, or any other status value, leaves the vector empty
			// and leads to the No Routes Found alert.
			String status = "";
			// Clearing here keeps the indices of the new list aligned with this vector rather than
			// with an earlier search.
			routeVector.removeAllElements();
			// Skips any leading events up to the root element's start tag.
			do {
				xmlParser.read();
			} while (!xmlParser.startTag("DirectionsResponse"));
			while (!xmlParser.endTag("DirectionsResponse")) {
				xmlParser.read();
				if (xmlParser.startTag("status")) {
					xmlParser.read();
					status = xmlParser.getText();
				} else if (status.equals("OK")) {
					if (xmlParser.startTag("route")) {
						Route route = new Route();
						while (!xmlParser.endTag("route")) {
							xmlParser.read();
							if (xmlParser.startTag("summary")) {
								xmlParser.read();
								String summary = xmlParser.getText();
								route.setSummary(summary);
							} else if (xmlParser.startTag("leg")) {
								Leg leg = new Leg();
								while (!xmlParser.endTag("leg")) {
									xmlParser.read();
									// Inside a step, the lat and lng under start_location and
									// end_location go to the Step's start and end, chosen by which
									// location loop is running.
									if (xmlParser.startTag("step")) {
										Step step = new Step();
										while (!xmlParser.endTag("step")) {
											xmlParser.read();
											if (xmlParser
													.startTag("travel_mode")) {
												xmlParser.read();
												String travelMode = xmlParser
														.getText();

												step.setTravelMode(travelMode);
											} else if (xmlParser
													.startTag("start_location")) {
												while (!xmlParser
														.endTag("start_location")) {
													xmlParser.read();
													if (xmlParser
															.startTag("lat")) {
														xmlParser.read();
														String lat = xmlParser
																.getText();

														step.setStepStartLatitude(lat);
													} else if (xmlParser
															.startTag("lng")) {
														xmlParser.read();
														String lng = xmlParser
																.getText();

														step.setStepStartLongitude(lng);
													}
												}
											} else if (xmlParser
													.startTag("end_location")) {
												while (!xmlParser
														.endTag("end_location")) {
													xmlParser.read();
													if (xmlParser
															.startTag("lat")) {
														xmlParser.read();
														String lat = xmlParser
																.getText();

														step.setStepEndLatitude(lat);
													} else if (xmlParser
															.startTag("lng")) {
														xmlParser.read();
														String lng = xmlParser
																.getText();
														step.setStepEndLongitude(lng);
													}
												}
											} else if (xmlParser
													.startTag("polyline")) {
												while (!xmlParser
														.endTag("polyline")) {
													xmlParser.read();
													if (xmlParser
															.startTag("points")) {
														xmlParser.read();
														String points = xmlParser
																.getText();

														step.setPolylinePoints(points);
													} else if (xmlParser
															.startTag("levels")) {
														xmlParser.read();
														String levels = xmlParser
																.getText();

														step.setPolylineLevels(levels);
													}
												}
											} else if (xmlParser
													.startTag("duration")) {
												while (!xmlParser
														.endTag("duration")) {
													xmlParser.read();
													if (xmlParser
															.startTag("value")) {
														xmlParser.read();
														String value = xmlParser
																.getText();

														step.setStepDurationValue(value);
													} else if (xmlParser
															.startTag("text")) {
														xmlParser.read();
														String text = xmlParser
																.getText();

														step.setStepDurationText(text);
													}
												}
											} else if (xmlParser
													.startTag("html_instructions")) {
												xmlParser.read();
												String htmlInstructions = xmlParser
														.getText();

												step.setHtmlInstructions(htmlInstructions);
											} else if (xmlParser
													.startTag("distance")) {
												while (!xmlParser
														.endTag("distance")) {
													xmlParser.read();
													if (xmlParser
															.startTag("value")) {
														xmlParser.read();
														String value = xmlParser
																.getText();

														step.setStepDistanceValue(value);
													} else if (xmlParser
															.startTag("text")) {
														xmlParser.read();
														String text = xmlParser
																.getText();

														step.setStepDistanceText(text);
													}
												}
											}
										}
										// The step is handed to the leg only after its end tag,
										// once all of its fields are set.
										leg.setStep(step);
									} else if (xmlParser
											.startTag("start_location")) {
										while (!xmlParser
												.endTag("start_location")) {
											xmlParser.read();
											if (xmlParser.startTag("lat")) {
												xmlParser.read();
												String lat = xmlParser
														.getText();

												leg.setLegStartLatitude(lat);
											} else if (xmlParser
													.startTag("lng")) {
												xmlParser.read();
												String lng = xmlParser
														.getText();

												leg.setLegStartLongitude(lng);
											}
										}
									} else if (xmlParser
											.startTag("end_location")) {
										while (!xmlParser
												.endTag("end_location")) {
											xmlParser.read();
											if (xmlParser.startTag("lat")) {
												xmlParser.read();
												String lat = xmlParser
														.getText();

												leg.setLegEndLatitude(lat);
											} else if (xmlParser
													.startTag("lng")) {
												xmlParser.read();
												String lng = xmlParser
														.getText();
												leg.setLegEndLongitude(lng);
											}
										}
									} else if (xmlParser.startTag("duration")) {
										while (!xmlParser.endTag("duration")) {
											xmlParser.read();
											if (xmlParser.startTag("value")) {
												xmlParser.read();
												String value = xmlParser
														.getText();

												leg.setLegDurationValue(value);
											} else if (xmlParser
													.startTag("text")) {
												xmlParser.read();
												String text = xmlParser
														.getText();

												leg.setLegDurationText(text);
											}
										}
									} else if (xmlParser.startTag("distance")) {
										while (!xmlParser.endTag("distance")) {
											xmlParser.read();
											if (xmlParser.startTag("value")) {
												xmlParser.read();
												String value = xmlParser
														.getText();

												leg.setLegDistanceValue(value);
											} else if (xmlParser
													.startTag("text")) {
												xmlParser.read();
												String text = xmlParser
														.getText();

												leg.setLegDistanceText(text);
											}
										}
									} else if (xmlParser
											.startTag("start_address")) {
										xmlParser.read();
										String startAddress = xmlParser
												.getText();

										leg.setStartAddress(startAddress);
									} else if (xmlParser
											.startTag("end_address")) {
										xmlParser.read();
										String endAddress = xmlParser.getText();

										leg.setEndAddress(endAddress);
									}
								}
								route.setLeg(leg);

							} else if (xmlParser
									.startTag("overview_polyline")) {
								while (!xmlParser.endTag("overview_polyline")) {
									xmlParser.read();
									if (xmlParser.startTag("points")) {
										xmlParser.read();
										String points = xmlParser.getText();
										route.setOverviewPolylinePoints(points);
									} else if (xmlParser.startTag("levels")) {
										xmlParser.read();
										String levels = xmlParser.getText();

										route.setOverviewPolylineLevels(levels);
									}
								}
							}
						}
						// A route is stored only when its end tag is reached, so a half-read route
						// never enters the list.
						routeVector.addElement(route);
					}
				}
			}
			// With at least one route the list is shown; otherwise the alert returns to the search
			// form after 1500 ms.
			int noOfRoutes = routeVector.size();
			if (noOfRoutes > 0) {
				showRouteList();
			} else {
				// Create Alert instance and display msg
				Alert alert = new Alert("No Routes Found");
				alert.setString("Unable to Find routes. Try Again");
				alert.setTimeout(1500);
				// set Current Screen
				midlet.display.setCurrent(alert, this);
			}
		} catch (Exception e) {
			// Create Alert instance and display msg
			Alert alert = new Alert("Error");
			alert.setString("Unable to Fetch. Try Again");
			alert.setTimeout(1500);
			// set Current Screen
			midlet.display.setCurrent(alert, this);
		}
	}

	/**
	 * This method will handle Commands
	 * 
	 * @param cmd
	 *            Selected Command
	 * @param disp
	 *            Screen on which command is selected
	 */
	public void commandAction(Command cmd, Displayable disp) {
		// If MapForm
		if (disp == mapForm) {
			// Commands are dispatched first by the screen they came from and then by command; the
			// waiting form and this form match none of the screen checks and fall to the generic
			// branches further down.
			if (cmd == backCmd) {
				midlet.display.setCurrent(routeDetailsForm);
				routeDetailsForm.setCommandListener(this);
			}
		} else if (disp == routeDetailsForm) {
			// Back returns to the list from the last search. Show Map instead requests the image
			// for the route at the list's current selection, which is the route whose details are
			// on screen, and passes that route's end locations and overview polyline.
			if (cmd == backCmd) {
				midlet.display.setCurrent(routeList);
				routeList.setCommandListener(this);
			} else if (cmd == showMapCmd) {
				// Display Waiting Form
				showWaitingForm(routeDetailsForm);
				// Route currently selected in the route list
				Route selectedRoute = (Route) routeVector
						.elementAt(routeList.getSelectedIndex());
				// Setting Http Response Listener, Which will handle the
				// Response
				util.setHttpResponse(this);
				// Getting Map From Google
				util
						.getMapFromGoogle(zoomLevel, width, height,
								selectedRoute.getSourceLocation(),
								selectedRoute.getDestinationLocation(),
								selectedRoute.getOverviewPolylinePoints());
			}

		} else if (disp == routeList) {
			if (cmd == backCmd) {
				// Clears the response listener before returning to the search form, just as Back
				// on the waiting form does.
				util.setHttpResponse(null);
				setCommandListener(this);
				midlet.display.setCurrent(this);
			} else if (cmd == selectCmd) {
				showRouteDetails(routeList.getSelectedIndex());
			}

		} else if (cmd == backCmd) {
			// Back on "Please Wait": the late answer is dropped; the next request sets util again.
			util.setHttpResponse(null);
			// This is the search form after a directions request, or routeDetailsForm after a map
			// request.
			midlet.display.setCurrent(waitingFormCaller);
		} else if (cmd == searchCmd) {
			// Fetching source and destination
			String sourceString = sourceField.getString();
			String destinationString = destinationField.getString();

			// if source and destination are longer than one character
			if (sourceString != null && sourceString.length() > 1
					&& destinationString != null
					&& destinationString.length() > 1) {

				// Display Waiting Form
				showWaitingForm(this);
				// Setting Http Response Listener, Which will handle the
				// Response
				util.setHttpResponse(this);
				// Searching Route
				util.getDirectionsXMLFromGoogle(sourceString, destinationString);
			} else {
				// error (source or destination is null or too short)

				// Create Alert instance and display msg
				Alert alert = new Alert("Error");
				alert.setString("Input source and destination field");
				alert.setTimeout(1500);
				// set Current Screen
				midlet.display.setCurrent(alert, this);
			}

		} else if (cmd == exitCmd) {
			// destroyApp is called first because notifyDestroyed does not call it.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

}

/**
 * Names the XML element tags of a directions response, from the root DirectionsResponse through
 * route, leg and step down to fields such as lat, lng, points, value and text. Being interface
 * constants, they can be used unqualified by implementing classes, for example when passed to
 * XMLParser.startTag.
 */
public interface XMLParserConstant {
	String DIRECTIONRESPONSE = "DirectionsResponse";
	String STATUS = "status";
	String ROUTE = "route";
	String SUMMARY = "summary";
	String LEG = "leg";
	String STEP = "step";
	String TRAVEL_MODE = "travel_mode";
	String START_LOCATION = "start_location";
	String END_LOCATION = "end_location";
	String LAT = "lat";
	String LNG = "lng";
	String POLYLINE = "polyline";
	String POINTS = "points";
	String LEVELS = "levels";
	String DURATION = "duration";
	String DISTANCE = "distance";
	String VALUE = "value";
	String TEXT = "text";
	String HTML_INSTRUCTIONS = "html_instructions";
	String START_ADDRESS = "start_address";
	String END_ADDRESS = "end_address";
	String OVERVIEW_POLYLINE = "overview_polyline";
	String COPYRIGHTS = "copyrights";
	String VIA_WAYPOINT = "via_waypoint";
	String STEP_INDEX = "step_index";
	String STEP_INTERPOLATION = "step_interpolation";

}// XMLParserConstant

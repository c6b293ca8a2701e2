/*
 * Holds one route: its summary, overview polyline strings, and its legs in the order setLeg adds
 * them. Every getter that reports details, distance, travel time or a location reads only the
 * first leg and returns null when no leg has been added. The summary and polyline points are
 * returned exactly as set.
 */
import java.util.Vector;

public class Route {
	/**
	 * Later legs are stored, but no getter here reads past index 0.
	 */
	Vector legVector = new Vector();
	String summary;
	String overviewPolylinePoints;
	String overviewPolylineLevels;

	public Route() {
	}

	public void setLeg(Leg leg) {
		legVector.addElement(leg);
	}

	public void setOverviewPolylinePoints(String value) {
		this.overviewPolylinePoints = value;
	}

	public void setOverviewPolylineLevels(String value) {
		this.overviewPolylineLevels = value;
	}

	public void setSummary(String value) {
		this.summary = value;
	}

	public String getRouteDetails() {
		if (legVector.size() > 0) {
			Leg leg = (Leg) legVector.elementAt(0);
			return leg.getLegDetails();
		}
		return null;
	}

	public String getSummary() {
		return summary;
	}

	public String getDistance() {
		if (legVector.size() > 0) {
			Leg leg = (Leg) legVector.elementAt(0);
			return leg.getLegDistanceText();
		}
		return null;
	}

	public String getTimeToTravel() {
		if (legVector.size() > 0) {
			Leg leg = (Leg) legVector.elementAt(0);
			return leg.getLegDurationText();
		}
		return null;
	}

	public String getSourceLocation() {
		if (legVector.size() > 0) {
			Leg leg = (Leg) legVector.elementAt(0);
			return leg.getLegStartLocation();
		}
		return null;
	}

	public String getDestinationLocation() {
		if (legVector.size() > 0) {
			Leg leg = (Leg) legVector.elementAt(0);
			return leg.getLegEndLocation();
		}
		return null;
	}

	public String getOverviewPolylinePoints() {
		return overviewPolylinePoints;
	}
}// Route

/**
 * This class holds the attributes of a single route step.
 * 
 */
public class Step {

	/**
	 * Every value is kept as a string exactly as set; none is parsed, converted or checked.
	 */
	String travelMode;
	String startLatitude;
	String startLongitude;
	String endLatitude;
	String endLongitude;
	String polylinePoints;
	String polylineLevels;
	/**
	 * This is the only field with a getter, which Leg.getLegDetails reads; the other fields are
	 * written but not read within this class.
	 */
	String htmlInstructions;
	String durationValue;
	String durationText;
	String distanceValue;
	String distanceText;

	public Step() {
	}

	/**
	 * Returns null until setHtmlInstructions is called, and Leg.getLegDetails then shows "null"
	 * for this step.
	 */
	public String getHtmlInstructions() {
		return htmlInstructions;
	}

	public void setStepStartLatitude(String value) {
		this.startLatitude = value;
	}

	public void setStepStartLongitude(String value) {
		this.startLongitude = value;
	}

	public void setStepEndLatitude(String value) {
		this.endLatitude = value;
	}

	public void setStepEndLongitude(String value) {
		this.endLongitude = value;
	}

	public void setPolylinePoints(String value) {
		this.polylinePoints = value;
	}

	public void setPolylineLevels(String value) {
		this.polylineLevels = value;
	}

	public void setHtmlInstructions(String value) {
		this.htmlInstructions = value;
	}

	/**
	 * The value and text forms of duration and distance are set and stored separately, so one can
	 * be set without the other.
	 */
	public void setStepDurationValue(String value) {
		this.durationValue = value;
	}

	public void setStepDurationText(String value) {
		this.durationText = value;
	}

	public void setStepDistanceValue(String value) {
		this.distanceValue = value;
	}

	public void setStepDistanceText(String value) {
		this.distanceText = value;
	}

	public void setTravelMode(String value) {
		this.travelMode = value;
	}

}// Step

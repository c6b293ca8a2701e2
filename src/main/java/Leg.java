/*
 * Holds one leg of a route: its start and end addresses, coordinates, duration and distance, each
 * kept as a string, plus its steps. Setters fill it one value at a time, and setStep appends steps
 * in the order it is called. Getters return the text forms unchanged, getLegDetails numbers the
 * steps from 1 in that same order, and the location getters join latitude and longitude with a
 * comma. Nothing is parsed or checked, so an unset field reads back as null, or as "null" inside
 * joined text.
 */
import java.util.Vector;

public class Leg {
	/**
	 * Holds Step objects in insertion order; getLegDetails casts each element to Step, so anything
	 * else added here would fail there.
	 */
	Vector stepVector = new Vector();
	String startAddress;
	String endAddress;
	String startLatitude;
	String startLongitude;
	String endLatitude;
	String endLongitude;
	String durationValue;
	String durationText;
	String distanceValue;
	String distanceText;

	public Leg() {
	}

	public void setStartAddress(String value) {
		this.startAddress = value;
	}

	public void setEndAddress(String value) {
		this.endAddress = value;
	}

	public void setLegStartLatitude(String value) {
		this.startLatitude = value;
	}

	public void setLegStartLongitude(String value) {
		this.startLongitude = value;
	}

	public void setLegEndLatitude(String value) {
		this.endLatitude = value;
	}

	public void setLegEndLongitude(String value) {
		this.endLongitude = value;
	}

	public void setLegDurationValue(String value) {
		this.durationValue = value;
	}

	public void setLegDurationText(String value) {
		this.durationText = value;
	}

	public void setLegDistanceValue(String value) {
		this.distanceValue = value;
	}

	public void setLegDistanceText(String value) {
		this.distanceText = value;
	}

	public void setStep(Step step) {
		stepVector.addElement(step);
	}

	/**
	 * Example: two steps give "Total Steps: 2", a blank line, "Step 1:" with its instructions, a
	 * blank line, then "Step 2:" with its own. No steps give only the header, and a step without
	 * instructions adds "null".
	 */
	public String getLegDetails() {
		StringBuffer stringBuffer = new StringBuffer();
		Step step;
		int noOfSteps = stepVector.size();
		stringBuffer.append("Total Steps: " + noOfSteps + "\n\n");
		for (int i = 0; i < noOfSteps; i++) {
			step = (Step) stepVector.elementAt(i);
			stringBuffer.append("Step " + (i + 1) + ":\n");
			stringBuffer.append(step.getHtmlInstructions());
			stringBuffer.append("\n\n");
		}
		return stringBuffer.toString();
	}

	public String getLegDistanceText() {
		return distanceText;
	}

	public String getLegDurationText() {
		return durationText;
	}

	public String getLegStartLocation() {
		StringBuffer stringBuffer = new StringBuffer();
		// Latitude "12.9" and longitude "77.6" give "12.9,77.6"; if neither is set the result is
		// "null,null".
		stringBuffer.append(getLegStartLatitude() + "," + getLegStartLongitude());
		return stringBuffer.toString();
	}

	public String getLegEndLocation() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getLegEndLatitude() + "," + getLegEndLongitude());
		return stringBuffer.toString();
	}

	public String getLegStartLatitude() {
		return startLatitude;
	}

	public String getLegStartLongitude() {
		return startLongitude;
	}

	public String getLegEndLatitude() {
		return endLatitude;
	}

	public String getLegEndLongitude() {
		return endLongitude;
	}
}// Leg

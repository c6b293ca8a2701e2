/**
 * This interface defines methods which are callback for HTTP Response from
 * Server
 */
public interface HttpResponse {
	/**
	 * screen identifies the request kind, such as "directions"; responseCode is the HTTP status,
	 * where 200 means success.
	 */
	public void recievedData(String response, String screen, int responseCode);

	public void recievedImage(byte[] response, String screen, int responseCode);
}

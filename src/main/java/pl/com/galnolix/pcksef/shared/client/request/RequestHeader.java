/*
 * Fields every client request message shares: the access token the endpoints check.
 */
package pl.com.galnolix.pcksef.shared.client.request;

public class RequestHeader {

	private String authToken;

	public String getAuthToken() {
		return authToken;
	}

}

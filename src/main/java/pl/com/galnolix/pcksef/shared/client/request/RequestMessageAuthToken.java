/*
 * Authorization a client sends with a request: the inherited authToken is the e-invoice API access
 * token (empty means the server's configured token), and the context identifier names whose
 * offline certificate signs the issuer link.
 */
package pl.com.galnolix.pcksef.shared.client.request;

public class RequestMessageAuthToken extends RequestHeader {

	private String contextIdentifierType;
	private String contextIdentifierValue;

	public String getContextIdentifierType() {
		return contextIdentifierType;
	}

	public String getContextIdentifierValue() {
		return contextIdentifierValue;
	}

}

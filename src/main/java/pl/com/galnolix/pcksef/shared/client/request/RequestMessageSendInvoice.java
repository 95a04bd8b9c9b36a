/*
 * Body of a send-invoice request: the authorization, the transmission mode ("offline" or anything
 * else for online) and the invoice. It does not extend RequestHeader, because its authToken member
 * is a whole RequestMessageAuthToken object.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;

public class RequestMessageSendInvoice {

	private RequestMessageAuthToken authToken;
	private String transmissionMode;
	private Faktura faktura;

	public RequestMessageAuthToken getAuthToken() {
		return authToken;
	}

	public String getTransmissionMode() {
		return transmissionMode;
	}

	public Faktura getFaktura() {
		return faktura;
	}

}

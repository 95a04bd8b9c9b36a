/*
 * Request message that adds one InvoiceRequestDetails to the RequestHeader fields. The details
 * stay null until setDetails is called, and getDetails returns the reference as stored.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import unnamed.InvoiceRequestDetails;

public class RequestMessageGetInvoiceCommon extends RequestHeader {
	
	private InvoiceRequestDetails details = null;
	
	public InvoiceRequestDetails getDetails() {
		return details;
	}

	public void setDetails(InvoiceRequestDetails details) {
		this.details = details;
	}

}

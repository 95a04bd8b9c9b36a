/*
 * Content of a send-invoice response: the API's acceptance, the session and element reference
 * numbers, the invoice link, the issuer link and the invoice hash. Error responses carry the
 * reference numbers known so far.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;

public class KsefContentInvoiceAccepted {

	private InvoiceAcceptedModel invoiceAccepted;
	private String referenceNumber;
	private String elementReferenceNumber;
	private String invoiceLink;
	private String invoiceVendorLink;
	private String invoiceHash;

	public void setInvoiceAccepted(InvoiceAcceptedModel invoiceAccepted) {
		this.invoiceAccepted = invoiceAccepted;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setElementReferenceNumber(String elementReferenceNumber) {
		this.elementReferenceNumber = elementReferenceNumber;
	}

	public void setInvoiceLink(String invoiceLink) {
		this.invoiceLink = invoiceLink;
	}

	public void setInvoiceVendorLink(String invoiceVendorLink) {
		this.invoiceVendorLink = invoiceVendorLink;
	}

	public void setInvoiceHash(String invoiceHash) {
		this.invoiceHash = invoiceHash;
	}

}

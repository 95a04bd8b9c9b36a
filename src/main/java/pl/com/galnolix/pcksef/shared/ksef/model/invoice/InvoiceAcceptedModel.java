/*
 * Answer of the e-invoice API to an accepted invoice: the element reference number of the invoice
 * within its session.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice;

public class InvoiceAcceptedModel {

	private String referenceNumber;

	public String getReferenceNumber() {
		return referenceNumber;
	}

	@Override
	public String toString() {
		return "ReferenceNumber: " + referenceNumber;
	}

}

/*
 * Details of a request for one invoice: the KSeF number it is asked for by.
 */
package unnamed;

public class InvoiceRequestDetails {

	private String ksefNumber;

	public String getKsefNumber() {
		return ksefNumber;
	}

}

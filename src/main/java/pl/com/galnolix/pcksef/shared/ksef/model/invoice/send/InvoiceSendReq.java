/*
 * Body that sends one invoice in an online session: SHA-256 hashes (Base64) and byte sizes of the
 * plain and the encrypted invoice, and the encrypted invoice in Base64.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.send;

public class InvoiceSendReq {

	private String invoiceHash;
	private long invoiceSize;
	private String encryptedInvoiceHash;
	private long encryptedInvoiceSize;
	private String encryptedInvoiceContent;

	public void setInvoiceHash(String invoiceHash) {
		this.invoiceHash = invoiceHash;
	}

	public void setInvoiceSize(long invoiceSize) {
		this.invoiceSize = invoiceSize;
	}

	public void setEncryptedInvoiceHash(String encryptedInvoiceHash) {
		this.encryptedInvoiceHash = encryptedInvoiceHash;
	}

	public void setEncryptedInvoiceSize(long encryptedInvoiceSize) {
		this.encryptedInvoiceSize = encryptedInvoiceSize;
	}

	public void setEncryptedInvoiceContent(String encryptedInvoiceContent) {
		this.encryptedInvoiceContent = encryptedInvoiceContent;
	}

}

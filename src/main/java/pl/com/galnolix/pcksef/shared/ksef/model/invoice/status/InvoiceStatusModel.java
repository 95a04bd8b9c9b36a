/*
 * Holds one invoice's status entry: an ordinal number, several identifier and date strings, and a
 * nested InvoiceStatus. The constructor sets every string to empty and creates a fresh
 * InvoiceStatus. Only the acquisition date has a conversion helper, which parses it through
 * JsonUtil and returns epoch milliseconds. toString writes one labelled line per field and skips
 * null values for all but the first three fields.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.status;

import unnamed.JsonUtil;

public class InvoiceStatusModel {

	/**
	 * The constructor sets this to 0, and nothing here checks its range.
	 */
	private int ordinalNumber;
	private String invoiceNumber;
	private String ksefNumber;
	private String referenceNumber;
	private String invoiceHash;
	private String invoiceFileName;
	/**
	 * The three date fields are stored as unparsed strings, and only acquisitionDate is ever
	 * converted here.
	 */
	private String acquisitionDate;
	private String invoicingDate;
	private String permanentStorageDate;
	private String upoDownloadUrl;
	private String invoicingMode;
	private InvoiceStatus status;

	public InvoiceStatusModel() {
		setOrdinalNumber(0);
		setInvoiceNumber("");
		setKsefNumber("");
		setReferenceNumber("");
		setInvoiceHash("");
		setInvoiceFileName("");
		setAcquisitionDate("");
		setInvoicingDate("");
		setPermanentStorageDate("");
		setUpoDownloadUrl("");
		setInvoicingMode("");
		// The status is assigned directly rather than through setStatus, so a new instance never
		// has a null status.
		status = new InvoiceStatus();
	}

	public int getOrdinalNumber() {
		return ordinalNumber;
	}

	public void setOrdinalNumber(int ordinalNumber) {
		this.ordinalNumber = ordinalNumber;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getKsefNumber() {
		return ksefNumber;
	}

	public void setKsefNumber(String ksefNumber) {
		this.ksefNumber = ksefNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getInvoiceHash() {
		return invoiceHash;
	}

	public void setInvoiceHash(String invoiceHash) {
		this.invoiceHash = invoiceHash;
	}

	public String getInvoiceFileName() {
		return invoiceFileName;
	}

	public void setInvoiceFileName(String invoiceFileName) {
		this.invoiceFileName = invoiceFileName;
	}

	public String getAcquisitionDate() {
		return acquisitionDate;
	}

	public void setAcquisitionDate(String acquisitionDate) {
		this.acquisitionDate = acquisitionDate;
	}

	public String getInvoicingDate() {
		return invoicingDate;
	}

	public void setInvoicingDate(String invoicingDate) {
		this.invoicingDate = invoicingDate;
	}

	public String getPermanentStorageDate() {
		return permanentStorageDate;
	}

	public void setPermanentStorageDate(String permanentStorageDate) {
		this.permanentStorageDate = permanentStorageDate;
	}

	public String getUpoDownloadUrl() {
		return upoDownloadUrl;
	}

	public void setUpoDownloadUrl(String upoDownloadUrl) {
		this.upoDownloadUrl = upoDownloadUrl;
	}

	public String getInvoicingMode() {
		return invoicingMode;
	}

	public void setInvoicingMode(String invoicingMode) {
		this.invoicingMode = invoicingMode;
	}

	public InvoiceStatus getStatus() {
		return status;
	}

	public void setStatus(InvoiceStatus status) {
		this.status = status;
	}

	public long getAcquisitionDateAsTimeStamp() {
		// Parses on every call and chains straight into toInstant. If parseDate gives null for an
		// empty or malformed string, this line throws a NullPointerException. For example, the
		// constructor's default empty acquisitionDate would reach that point unchanged.
		return JsonUtil.parseDate(getAcquisitionDate()).toInstant().toEpochMilli();
	}

	@Override
	public String toString() {

		StringBuilder strInfo = new StringBuilder();

		strInfo.append("ordinalNumber: ");
		// The ordinal number, invoice number and KSeF number are appended without null checks. A
		// null stored by a setter would therefore print as "null" here, while the later fields
		// print an empty value instead.
		strInfo.append(getOrdinalNumber());
		strInfo.append("\n");
		strInfo.append("invoiceNumber: ");
		strInfo.append(getInvoiceNumber());
		strInfo.append("\n");
		strInfo.append("ksefNumber: ");
		strInfo.append(getKsefNumber());
		strInfo.append("\n");
		strInfo.append("referenceNumber: ");
		if (getReferenceNumber() != null) {
			strInfo.append(getReferenceNumber());
		}
		strInfo.append("\n");
		strInfo.append("invoiceHash: ");
		if (getInvoiceHash() != null) {
			strInfo.append(getInvoiceHash());
		}
		strInfo.append("\n");
		strInfo.append("invoiceFileName: ");
		if (getInvoiceFileName() != null) {
			strInfo.append(getInvoiceFileName());
		}
		strInfo.append("\n");
		strInfo.append("acquisitionDate: ");
		if (getAcquisitionDate() != null) {
			strInfo.append(getAcquisitionDate());
		}
		strInfo.append("\n");
		strInfo.append("invoicingDate: ");
		if (getInvoicingDate() != null) {
			strInfo.append(getInvoicingDate());
		}
		strInfo.append("\n");
		strInfo.append("permanentStorageDate: ");
		if (getPermanentStorageDate() != null) {
			strInfo.append(getPermanentStorageDate());
		}
		strInfo.append("\n");
		strInfo.append("upoDownloadUrl: ");
		if (getUpoDownloadUrl() != null) {
			strInfo.append(getUpoDownloadUrl());
		}
		strInfo.append("\n");
		strInfo.append("invoicingMode: ");
		if (getInvoicingMode() != null) {
			strInfo.append(getInvoicingMode());
		}
		strInfo.append("\n");
		// The status label is followed by a newline, so the nested InvoiceStatus text starts on
		// its own line. That text comes from InvoiceStatus's own toString.
		strInfo.append("Status: ");
		strInfo.append("\n");
		if (getStatus() != null) {
			strInfo.append(getStatus());
		}
		strInfo.append("\n");

		return strInfo.toString();
	}

}

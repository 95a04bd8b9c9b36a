/*
 * The "exception" object of the e-invoice API's error JSON: the error details with their codes and
 * descriptions, plus the service's reference number and time stamp.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.error;

import java.util.List;

public class ExceptionModel {

	private List<ExceptionDetail> exceptionDetailList;
	private String referenceNumber;
	private String serviceCode;
	private String timestamp;

	public static class ExceptionDetail {
		private int exceptionCode;
		private String exceptionDescription;
		private List<String> details;
	}

	@Override
	public String toString() {
		StringBuilder strInfo = new StringBuilder("Wyjątek KSeF");
		strInfo.append(" (").append(referenceNumber).append(", ").append(serviceCode).append(", ").append(timestamp).append(")");
		if (exceptionDetailList != null) {
			for (ExceptionDetail d : exceptionDetailList) {
				strInfo.append("\n[").append(d.exceptionCode).append("] ").append(d.exceptionDescription);
				if (d.details != null) {
					strInfo.append(' ').append(d.details);
				}
			}
		}
		return strInfo.toString();
	}

}

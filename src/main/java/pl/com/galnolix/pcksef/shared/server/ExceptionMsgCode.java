/*
 * Codes of request-data errors the server reports to its clients; the code is the constant's name
 * after the prefix, e.g. INVOICE_EMPTY.
 */
package pl.com.galnolix.pcksef.shared.server;

public enum ExceptionMsgCode {
	expMsgCode_REQUEST_EMPTY,
	expMsgCode_INVOICE_EMPTY,
	expMsgCode_AUTH_TOKEN_EMPTY;

	public String getCode() {
		return name().substring(name().indexOf('_') + 1);
	}
}

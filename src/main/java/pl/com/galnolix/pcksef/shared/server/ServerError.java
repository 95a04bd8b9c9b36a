/*
 * Result codes of the server's responses; the code is the constant's name after the prefix, e.g.
 * SEND_INVOICE_OK.
 */
package pl.com.galnolix.pcksef.shared.server;

public enum ServerError {
	errServer_SEND_INVOICE_OK,
	errServer_SEND_INVOICE_EXCEPTION,
	errServer_SEND_OFFLINE_INVOICE_OK,
	errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
	errServer_UNEXPECTED_METHOD,
	errServer_REQUEST_EXCEPTION;

	public String getCode() {
		return name().substring(name().indexOf('_') + 1);
	}
}

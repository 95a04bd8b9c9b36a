/*
 * Error codes of the calls to the e-invoice API; the code is the constant's name after the prefix.
 */
package unnamed;

public enum KsefErrorCode {
    errPcKSeF_PUBLIC_KEYS_ERROR,
    errPcKSeF_OPEN_SESSION_ERROR,
    errPcKSeF_CLOSE_SESSION_ERROR,
    errPcKSeF_SEND_INVOICE_INCORRECT_REGISTRATION_DETAILS,
    errPcKSeF_SEND_INVOICE_EXECUTION_ERROR,
    errPcKSeF_SEND_INVOICE_INVOICE_FILE_NOT_FOUND_ERROR,
    errPcKSeF_SEND_INVOICE_INVOICE_ENCODING_ERROR,
    errPcKSeF_SEND_INVOICE_CREATION_XML_INVOICE_FILE_ERROR;

    public String getCode() {
        return name().substring(name().indexOf('_') + 1);
    }
}

/*
 * Calls of the e-invoice API used here, each with its path below the API base URL;
 * {referenceNumber} stands for the session's reference number.
 */
package unnamed;

public enum SessionOperation {
    Security_Public_Key_Certificates("/api/v2/security/public-key-certificates"),
    Online_Session_Open("/api/v2/sessions/online"),
    Invoice_Session_Send_Invoices("/api/v2/sessions/online/{referenceNumber}/invoices"),
    Online_Session_Close("/api/v2/sessions/online/{referenceNumber}/close");

    private final String urlTemplate;

    SessionOperation(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }
}

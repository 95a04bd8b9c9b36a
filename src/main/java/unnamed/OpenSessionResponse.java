/*
 * Opens an online session of the e-invoice API; a 201 answer gives the session's reference number
 * and expiry in getContent, any other answer the API's error.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;

public class OpenSessionResponse extends KsefRequest {

    private Content content;

    public static class Content {
        private String referenceNumber;
        private String validUntil;

        public String getReferenceNumber() {
            return referenceNumber;
        }
    }

    /**
     * The access token becomes the bearer token, and the operation is fixed here so that open can
     * build its path from the operation's URL template.
     */
    public OpenSessionResponse(String accessToken) {
        requestName = "Ksef request: OpenSession";
        setSessionToken(accessToken);
        setOperation(SessionOperation.Online_Session_Open);
    }

    public void open(InvoiceSessionOnlineReq req) {
        // A blank token fails validation before anything is sent. The error goes out with a null
        // exception, and content stays null.
        if (!validate()) {
            reportError("Sesja nie mogła zostać otwarta:\n" + getValidationErrors(), null, KsefErrorCode.errPcKSeF_OPEN_SESSION_ERROR);
            return;
        }
        setUrl(getOperation().getUrlTemplate());
        String result = sendRequest(JsonUtil.toJson(req), null, KsefErrorCode.errPcKSeF_OPEN_SESSION_ERROR);
        // Only 201 counts as success. Any other real answer, including 200, goes to
        // handleErrorResponse.
        if (getResponseCode() == KsefHttpStatus.rscPcKSeF_HTTP_CREATED.getCode()) {
            try {
                content = JsonUtil.fromJson(Content.class, result, ArrayList.class, new JsonTypeAdapter().nullSafe());
            } catch (RuntimeException ex) {
                // reportError sets the status code to 0 because the answer was 201, so a caller
                // checking getStatusCode sees no success even though the session may have been
                // opened.
                reportError("Błędna odpowiedź na otwarcie sesji.", ex, KsefErrorCode.errPcKSeF_OPEN_SESSION_ERROR);
            }
        } else if (getResponseCode() != 0) {
            handleErrorResponse(result);
        }
    }

    public Content getContent() {
        return content;
    }
}

/*
 * Closes an online session of the e-invoice API; success is a 204 answer.
 */
package unnamed;

public class CloseSessionResponse extends KsefRequest {

    public CloseSessionResponse(String accessToken) {
        requestName = "Ksef request: CloseSession";
        setSessionToken(accessToken);
        setOperation(SessionOperation.Online_Session_Close);
    }

    public void close(String referenceNumber) {
        // When validation fails, the errors are reported under the close-session error code and no
        // request is sent.
        if (!validate()) {
            reportError("Sesja nie mogła zostać zamknięta:\n" + getValidationErrors(), null, KsefErrorCode.errPcKSeF_CLOSE_SESSION_ERROR);
            return;
        }
        setUrl(getOperation().getUrlTemplate().replace("{referenceNumber}", referenceNumber));
        String result = sendRequest("", "POST", KsefErrorCode.errPcKSeF_CLOSE_SESSION_ERROR);
        // A 204 answer or a response code of 0 skips handleErrorResponse; any other code has its
        // body handled as an error.
        if (getResponseCode() != KsefHttpStatus.rscPcKSeF_HTTP_NO_CONTENT.getCode() && getResponseCode() != 0) {
            handleErrorResponse(result);
        }
    }
}

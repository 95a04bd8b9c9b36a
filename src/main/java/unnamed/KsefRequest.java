/*
 * One call to the e-invoice API. It holds the session token sent as the bearer token, the base URL
 * and path, the outcome (HTTP response code, status code, the API's exception model) and the error
 * code and message of the last failure. sendRequest posts or gets JSON; an error reported after a
 * 2xx answer sets the status code to 0, so callers checking the status code see no success.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;

public class KsefRequest {

    protected String requestName = "Ksef request";
    private String sessionToken = "";
    private String serverId = "";
    private String endpointUrl = "";
    private String url = "";
    private SessionOperation operation;
    private final StringBuilder validationErrors = new StringBuilder();
    private String errorCode = "";
    private String errorMessage = "";
    private int responseCode;
    private int statusCode;
    private ExceptionModel exception;

    /** The API's error JSON wraps the exception model. */
    private static class ErrorBody {
        ExceptionModel exception;
    }

    protected void log(Level level, String msg, String name) {
        LogManager.getLogger().log(level, name + " | " + msg);
    }

    /** Clears earlier validation errors and checks the session token. */
    protected boolean validate() {
        validationErrors.setLength(0);
        if (sessionToken == null || sessionToken.isBlank()) {
            validationErrors.append("- token sesji nie został podany\n");
        }
        return validationErrors.length() == 0;
    }

    protected StringBuilder getValidationErrors() {
        return validationErrors;
    }

    protected void reportError(String message, Exception ex, KsefErrorCode code) {
        errorCode = code.getCode();
        errorMessage = ex == null ? message : message + " " + JsonUtil.describe(ex);
        if (statusCode < 300) {
            statusCode = 0;
        }
        log(Level.WARNING, "[" + errorCode + "] " + errorMessage, requestName);
        if (ex != null) {
            log(Level.WARNING, JsonUtil.stackTrace(ex), requestName);
        }
    }

    /**
     * Sends body (null: GET, otherwise the given method or POST) to the base URL plus the path and
     * returns the answer's text; a connection failure is reported with errorCode and gives "".
     */
    protected String sendRequest(String body, String method, KsefErrorCode code) {
        responseCode = 0;
        statusCode = 0;
        exception = null;
        try {
            HttpURLConnection con = (HttpURLConnection) URI.create(getEndpointUrl() + url).toURL().openConnection();
            con.setRequestMethod(method != null ? method : body == null ? "GET" : "POST");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("User-Agent", serverId);
            if (sessionToken != null && !sessionToken.isEmpty()) {
                con.setRequestProperty("Authorization", "Bearer " + sessionToken);
            }
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = con.getResponseCode();
            statusCode = responseCode;
            log(Level.INFO, "[" + responseCode + "] " + con.getRequestMethod() + " " + url, requestName);
            InputStream in = responseCode < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null) {
                return "";
            }
            try (in) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            reportError("Błąd połączenia z serwisem KSeF (" + url + ").", ex, code);
            return "";
        }
    }

    /** Keeps the API's exception model from an error answer and makes its text the message. */
    protected void handleErrorResponse(String result) {
        ErrorBody body = null;
        try {
            body = JsonUtil.fromJson(ErrorBody.class, result, ArrayList.class, new JsonTypeAdapter().nullSafe());
        } catch (RuntimeException ex) {
            log(Level.WARNING, "Nieczytelna odpowiedź błędu: " + result, requestName);
        }
        exception = body != null ? body.exception : null;
        errorMessage = "[" + responseCode + "] " + (exception != null ? exception.toString() : result);
        log(Level.WARNING, errorMessage, requestName);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SessionOperation getOperation() {
        return operation;
    }

    public void setOperation(SessionOperation operation) {
        this.operation = operation;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** HTTP code of the last answer, 0 when none came. */
    public int getResponseCode() {
        return responseCode;
    }

    /** The answer's HTTP code, or 0 when the call failed locally or after a 2xx answer. */
    public int getStatusCode() {
        return statusCode;
    }

    /** Log context handed to helpers that log on behalf of this request: its name. */
    public String getContext() {
        return requestName;
    }

    public ExceptionModel getException() {
        return exception;
    }

    public String getMessage() {
        return errorMessage;
    }
}

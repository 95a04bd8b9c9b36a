/*
 * Base of the server's HTTP endpoints. handle() runs the subclass's handleRequest and writes the
 * ResponseMessage it returns as JSON; an exception escaping it becomes a REQUEST_EXCEPTION
 * response. processExchange reads the body and runs parseRequest, validateRequest and
 * processInvoice. Requests are handled one at a time, because subclasses keep per-request state in
 * fields. Settings (API URLs, access token, offline certificates) come from the ServiceManager's
 * config; a non-empty access token in the request's authorization overrides the configured one.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.server.OfflineConfig;
import pl.com.galnolix.pcksef.server.ServerConfig;
import pl.com.galnolix.pcksef.server.ServiceManager;
import pl.com.galnolix.pcksef.shared.appinfo.ApplicationInfo;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;
import pl.com.galnolix.pcksef.shared.server.ExceptionMsgCode;
import pl.com.galnolix.pcksef.shared.server.ServerError;
import pl.com.galnolix.pcksef.shared.server.model.response.KsefContentInvoiceAccepted;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessage;

public abstract class BaseEndpoint implements HttpHandler {

    protected String endpointName = "Endpoint";
    protected String defaultMessage = "Zapytanie nie mogło zostać przetworzone.";
    private boolean offline;
    private RequestMessageAuthToken authToken;

    protected abstract ResponseMessage handleRequest(HttpExchange exchange);

    protected abstract void parseRequest(String requestBody);

    protected abstract boolean validateRequest();

    protected abstract void processInvoice();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        ResponseMessage response;
        try {
            response = handleRequest(exchange);
        } catch (Exception ex) {
            log(Level.WARNING, CommonUtils.stackTrace(ex), endpointName);
            response = buildResponse(null, CommonUtils.describe(ex), ServerError.errServer_REQUEST_EXCEPTION, defaultMessage);
        }
        byte[] body = JsonUtil.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(HttpStatus.rscPcKSeF_HTTP_OK.getCode(), body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    protected void log(Level level, String msg, String name) {
        LogManager.getLogger().log(level, name + " | " + msg);
    }

    protected String expectedMethod() {
        return "POST";
    }

    /** Reads the body as UTF-8 and runs the parse, validate and process steps. */
    protected void processExchange(HttpExchange exchange) {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException("Błąd odczytu body zapytania", ex);
        }
        parseRequest(body);
        if (validateRequest()) {
            processInvoice();
        }
    }

    protected ResponseMessage handleUnexpectedMethod(HttpExchange exchange) {
        log(Level.WARNING, "Nieobsługiwana metoda " + exchange.getRequestMethod(), endpointName);
        return buildResponse(null, "Metoda " + exchange.getRequestMethod() + " nie jest obsługiwana, oczekiwana: "
                + expectedMethod(), ServerError.errServer_UNEXPECTED_METHOD, defaultMessage);
    }

    /** Null when a request body was given, otherwise the REQUEST_EMPTY error. */
    protected ResponseMessage checkRequest(Object request) {
        return request != null ? null
                : buildResponse(null, ExceptionMsgCode.expMsgCode_REQUEST_EMPTY.getCode(), "Brak danych w body zapytania.");
    }

    /**
     * Keeps an earlier error; offline needs no access token; online the request's or the
     * configured token must be present, otherwise AUTH_TOKEN_EMPTY.
     */
    protected ResponseMessage checkAuthToken(RequestMessageAuthToken auth, ResponseMessage response) {
        if (response != null || isOffline()) {
            return response;
        }
        String token = auth != null && hasText(auth.getAuthToken()) ? auth.getAuthToken() : config().getApiKey();
        return hasText(token) ? null
                : buildResponse(null, ExceptionMsgCode.expMsgCode_AUTH_TOKEN_EMPTY.getCode(),
                        "Brak tokenu dostępowego do serwisu KSeF.");
    }

    protected ResponseMessage applyAuthToken(ResponseMessage response, RequestMessageAuthToken auth) {
        authToken = auth != null ? auth : new RequestMessageAuthToken();
        return response;
    }

    /**
     * Adds to response (a new one when null): a non-empty code replaces the code, message becomes
     * the headline when there is none yet and is added to the messages otherwise, followed by the
     * given messages.
     */
    protected ResponseMessage buildResponse(ResponseMessage response, String code, String message, List<String> messages) {
        ResponseMessage r = response != null ? response : new ResponseMessage();
        if (hasText(code)) {
            r.setCode(code);
        }
        if (!hasText(r.getMessage())) {
            r.setMessage(message);
        } else if (hasText(message)) {
            r.getMessages().add(message);
        }
        if (messages != null) {
            r.getMessages().addAll(messages);
        }
        return r;
    }

    protected ResponseMessage buildResponse(ResponseMessage response, String code, String message) {
        return buildResponse(response, code, message, null);
    }

    /** Error response with the API's exception and, when given, the error text as a message. */
    protected ResponseMessage buildResponse(ExceptionModel exception, String errorMessage, ServerError error, String message) {
        ResponseMessage r = buildResponse(null, error.getCode(), message, hasText(errorMessage) ? List.of(errorMessage) : null);
        r.setException(exception);
        return r;
    }

    protected ResponseMessage buildResponse(KsefContentInvoiceAccepted content, ServerError error, String message) {
        ResponseMessage r = buildResponse(null, error.getCode(), message);
        if (content != null) {
            r.setContent(content);
        }
        return r;
    }

    protected boolean isOffline() {
        return offline;
    }

    protected void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** The open KSeF session this endpoint works in; the send endpoint opens its own, so none. */
    protected OpenSessionResponse.Content getSession() {
        return null;
    }

    protected String getAccessToken() {
        return authToken != null && hasText(authToken.getAuthToken()) ? authToken.getAuthToken() : config().getApiKey();
    }

    protected String getPublicUrl() {
        return config().getKsefPublicUrl();
    }

    protected String getApiUrl() {
        return config().getKsefApiUrl();
    }

    /** Names this server to the API (User-Agent). */
    protected String getServerId() {
        return "PcKsefServer/" + ApplicationInfo.getVersionString();
    }

    /** The offline certificates file, or null when it is not set or cannot be read. */
    protected OfflineConfig getOfflineConfig() {
        try {
            return OfflineConfig.load(config().getCertDirFile());
        } catch (IOException ex) {
            log(Level.WARNING, "Błąd odczytu pliku certyfikatów: " + CommonUtils.describe(ex), endpointName);
            return null;
        }
    }

    protected RequestMessageAuthToken getAuthToken() {
        return authToken;
    }

    private static ServerConfig config() {
        return ServiceManager.getInstance().getConfig();
    }

    private static boolean hasText(String text) {
        return text != null && !text.isBlank();
    }
}

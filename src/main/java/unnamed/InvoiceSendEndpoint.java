/*
 * Handles an invoice send request over HTTP: the JSON body is parsed into a send request and
 * validated, and then the invoice is either sent to KSeF online or turned into links in offline
 * mode. Online, processInvoice fetches the service's public key and opens an encrypted interactive
 * session. It then sends the invoice, closes the session and reports the outcome, and on
 * acceptance it also builds an invoice link and a signed issuer link from a configured
 * certificate. Offline, generateOfflineLinks derives the hash from the invoice XML itself and
 * builds both links without opening a session. The methods share state through fields: response
 * carries the result or an error, nip and invoiceDate feed every link, and pendingError collects
 * online issuer-link problems so they are attached to a success response instead of failing it.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InvalidNameException;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

import pl.com.galnolix.pcksef.server.CertificateIdentifier;
import pl.com.galnolix.pcksef.server.CertificateModel;
import pl.com.galnolix.pcksef.server.CertificateUtils;
import pl.com.galnolix.pcksef.server.EcSigner;
import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageSendInvoice;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;
import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;
import pl.com.galnolix.pcksef.shared.server.ExceptionMsgCode;
import pl.com.galnolix.pcksef.shared.server.ServerError;
import pl.com.galnolix.pcksef.shared.server.model.response.KsefContentInvoiceAccepted;
import pl.com.galnolix.pcksef.shared.server.model.response.ResponseMessage;

/**
 * Endpoint sending an invoice to KSeF in an interactive session or, in offline
 * mode, building the invoice link and the issuer link for it.
 */
public class InvoiceSendEndpoint extends BaseEndpoint {

    /**
     * Outcome of the current request. handleRequest clears it and returns it, and the validate,
     * process and link-building methods write to it; a non-null value during validation or link
     * building means an error has already been decided.
     */
    ResponseMessage response;
    /**
     * Parsed body, cleared by handleRequest and filled by parseRequest; later read for the
     * invoice, the transmission mode and the auth token.
     */
    RequestMessageSendInvoice request;
    
    /**
     * nip and invoiceDate are taken from the invoice in processInvoice before the mode split, so
     * offline and online links can both use them as path segments.
     */
    private String nip = "";
    private String invoiceDate = "";
    /**
     * Hash returned by KSeF for an accepted invoice; written only on the online acceptance path
     * and read by buildVendorLink and buildAcceptedResponse.
     */
    private String invoiceHash = "";
    /**
     * Issuer link for an online acceptance, or empty when it could not be built.
     */
    private String vendorLink = "";
    /**
     * Online-mode issuer-link failure text. findCertificate, buildVendorLink and buildIssuerLink
     * write here instead of to response when not offline, so an accepted invoice still gets a
     * success response, and buildAcceptedResponse adds this text as a message.
     */
    private String pendingError = "";

    public InvoiceSendEndpoint() {
        endpointName = "Endpoint: sendInvoice";
    }

    @Override
    protected ResponseMessage handleRequest(HttpExchange exchange) {
        // Both fields are cleared per request so nothing from a previous exchange carries over
        // into this result.
        request = null;
        response = null;

        log(Level.INFO, "Przyjecie zapytania do przetworzenia", endpointName);

        // Only the expected HTTP method goes on to processExchange in the base class; any other
        // method gets the base class's unexpected-method response.
        if (expectedMethod().equals(exchange.getRequestMethod())) {

            processExchange(exchange);

        } else {

            response = handleUnexpectedMethod(exchange);
        }

        return response;
    }

    @Override
    protected void parseRequest(String requestBody) {
        // The ArrayList class and a ListElementAdapter are handed to CommonUtils.fromJson together
        // with the target request type.
        request = CommonUtils.fromJson(RequestMessageSendInvoice.class, requestBody,
                ArrayList.class, new ListElementAdapter());
    }

    @Override
    protected boolean validateRequest() {
        // Offline is reset first so the flag reflects only this request's transmission mode.
        setOffline(false);

        log(Level.INFO, "Sprawdzenie danych przeslanych w body", endpointName);

        // A non-null result from checkRequest means the basic check failed; it is wrapped with
        // defaultMessage and validation stops at once.
        response = checkRequest(request);
        if (response != null) {
            response = buildResponse(response, "", defaultMessage, null);
            return false;
        }

        // A missing invoice records an error but does not return. The error response is handed on
        // to checkAuthToken below, and processInvoice reads the invoice without its own null
        // check.
        if (request.getFaktura() == null) {
            response = buildResponse(response,
                    ExceptionMsgCode.expMsgCode_INVOICE_EMPTY.getCode(),
                    "Wartość dla pola \"" + "Faktura" + "\" "
                    + "nie została podana.");
        }

        // Only a transmission mode equal to offline, ignoring case, switches to offline; any other
        // text or an empty value keeps online mode.
        if (CertificateUtils.hasText(request.getTransmissionMode())) {
            /*offline*/
            if (request.getTransmissionMode().equalsIgnoreCase("offline")) {
                setOffline(true);
                log(Level.INFO,
                        "Tokeny dostępowe nie są sprawdzane. Wysyłka faktury w trybie offline", endpointName);
            }
        }

        log(Level.INFO,
                "Sprawdzenie tokenów dostępowych według autoryzacyji", endpointName);

        // The current response, which may hold the missing-invoice error, is passed into
        // checkAuthToken; the token is applied only when that call returns null.
        response = checkAuthToken(request.getAuthToken(), response);
        if (response == null) {
            response = applyAuthToken(response, request.getAuthToken());
        }

        log(Level.INFO,
                "Zakonczenie sprawdzenia przeslanych danych w body", endpointName);

        // Validation passes only when no step left a response behind.
        return response == null;
    }

    @Override
    protected void processInvoice() {
        // Collects the user-facing text from each failing stage; a later stage's text is joined to
        // an earlier one with a single space.
        StringBuilder message = new StringBuilder();
        // Result of the failing KSeF call whose exception or message is reported; a close-session
        // failure replaces an earlier send failure here.
        KsefRequest resEx = null;
        OpenSessionResponse resOs = null;
        CloseSessionResponse resCs = null;

        boolean invoiceAccepted = false;

        String sessionToken = "";
        String invoiceReferenceNumber = "";
        String sessionReference = "";
        int statusCode = 0;

        // Reset so that an issuer link or pending error from an earlier call on this endpoint
        // cannot reach this response.
        vendorLink = "";
        pendingError = "";

        log(Level.INFO, "Rozpoczecie procesu przeslania faktury do serwisu KSeF", endpointName);

        sessionReference = "";

        // sessionReference holds the session's reference number, or stays empty without a session,
        // and it is what fetchPublicKeys receives.
        if (getSession() != null) {
            sessionReference = getSession().getReferenceNumber();
        }
        
        Faktura faktura = request.getFaktura();
        
        // Both values are computed before the mode split because every link uses them. P_1 is
        // converted through its Gregorian calendar to a local date and formatted as a two-digit
        // day, a two-digit month and a four-digit year, separated by hyphens.
        nip = faktura.getPodmiot1().getDaneIdentyfikacyjne().getNIP();
        invoiceDate = faktura.getFa().getP_1()
                .toGregorianCalendar().toZonedDateTime().toLocalDate()
                .format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

        // Offline mode makes no session calls; generateOfflineLinks sets response itself on every
        // outcome.
        if (isOffline()) {
            log(Level.INFO, "Generowanie linków dla faktury offline", endpointName);
            generateOfflineLinks();
            log(Level.INFO, "Zakończenie generowania linków dla faktury offline", endpointName);
            return;
        }

        KsefClient ksefClient = new KsefClient();
        ksefClient.setAccessToken(getAccessToken());
        ksefClient.setBaseUrl(getPublicUrl());
        ksefClient.setServerId(getServerId());

        // The certificate for symmetric key encryption is picked from the fetched public keys.
        // EncryptionContext is initialized with it to yield the encrypted symmetric key and
        // initialization vector sent when opening the session, and the same context is later
        // passed to sendInvoice.
        PublicKeyCertificate publicKeyCertificate
                = ksefClient.fetchPublicKeys(sessionReference)
                        .certificateFor(EPublicKeyUsage.Symmetric_Key_Encryption);

        EncryptionContext ec = EncryptionContext.create();
        ec.init(publicKeyCertificate);

        // If initialization failed, no session is opened and the request ends with a send-invoice
        // error.
        if (!ec.isInitialized()) {
            response = buildResponse(null,
                    "Błąd utworzenia tokenu szyfrującego fakturę",
                    ServerError.errServer_SEND_INVOICE_EXCEPTION,
                    "Faktura nie została przesłana do serwisu KSeF");
            return;
        }

        InvoiceSessionOnlineReq osReq = new InvoiceSessionOnlineReq();

        // The session's form code copies the schema version, system code and value from the
        // invoice header, so the session is declared for the same form as the invoice.
        osReq.getFormCode().setSchemaVersion(faktura.getNaglowek().getKodFormularza().getWersjaSchemy());
        osReq.getFormCode().setSystemCode(faktura.getNaglowek().getKodFormularza().getKodSystemowy());
        osReq.getFormCode().setValue(faktura.getNaglowek().getKodFormularza().getValue().value());

        osReq.getEncryption().setEncryptedSymmetricKey(ec.getEncryptedSymmetricKey());
        osReq.getEncryption().setInitializationVector(ec.getInitializationVector());

        resOs = ksefClient.openSession(osReq);

        // Only HTTP 201 Created counts as an opened session; any other status goes to the
        // open-session error branch below.
        if (resOs.getStatusCode() == KsefHttpStatus.rscPcKSeF_HTTP_CREATED
                .getCode()) {

            // Waits half a second before sending and again before closing; pause only logs an
            // interruption, so the sequence continues either way.
            pause(500);
            // The session's reference number serves as the token for send and close and is later
            // reported as the response's reference number.
            sessionToken = resOs.getContent().getReferenceNumber();
            KsefSendInvoiceRequest res = ksefClient
                    .sendInvoice(faktura, sessionToken, ec);

            statusCode = res.getStatusCode();
            log(Level.INFO, "[" + statusCode + "] Kod odpowiedzi na przeslanie faktury do KSeF.", endpointName);

            // Acceptance is HTTP 202. Only then are the reference number and hash kept and the
            // issuer link built, and buildVendorLink relies on invoiceHash being set first.
            if (statusCode == KsefHttpStatus.rscPcKSeF_HTTP_ACCEPTED.getCode()) {
                invoiceAccepted = true;
                log(Level.INFO, "Faktura została przesłana poprawnie.", endpointName);

                invoiceReferenceNumber = res.getAcceptedModel().getReferenceNumber();
                invoiceHash = res.getInvoiceHash();
                vendorLink = buildVendorLink();
            } else {
                invoiceAccepted = false;
                log(Level.INFO, "Błąd przesłania faktury do KSeF.", endpointName);

                resEx = res;
                message.append("Faktura nie została zaakceptowana w serwisie KSeF");
            }

            pause(500);
            // The session is closed whether or not the invoice was accepted.
            resCs = ksefClient.closeSession(sessionToken);

            // A 204 close after an accepted send is the only path to a success response; a 204
            // close after a rejected send falls through to the error block with the send result in
            // resEx.
            if (resCs.getStatusCode() == KsefHttpStatus.rscPcKSeF_HTTP_NO_CONTENT.getCode()) {

                if (invoiceAccepted) {
                    buildAcceptedResponse(sessionToken, res.getAcceptedModel());
                    return;
                }

            } else {

                // When the close fails, its result replaces any send failure in resEx and its text
                // is appended. An accepted invoice is then still reported as an error, with its
                // element reference number attached below.
                log(Level.INFO, "Błąd zamknięcia sesji dla przeslanej faktury.", endpointName);

                resEx = resCs;
                if (!message.isEmpty()) {
                    message.append(' ');
                }
                message.append("Błąd zamknięcia sesji interaktywnej do przesłania faktury."
                        + " UPO nie zostanie utworzone.");
            }

        } else {

            log(Level.INFO, "Błąd otwarcia sesji do przeslania faktury.", endpointName);

            // A session that did not open leaves sessionToken empty, so the error response gets no
            // reference number.
            resEx = resOs;
            message.append("Sesja interaktywna do przesłania faktury nie "
                    + "została otwarta");
        }

        /*Blad*/
        ExceptionModel e = null;
        String errorMessage = "";
        // A structured exception from KSeF is passed to buildResponse with an empty message;
        // without one, the call's plain message is used instead.
        if (resEx != null) {
            e = resEx.getException();
            if (e != null) {
                errorMessage = "";
            } else {
                errorMessage = resEx.getMessage();
            }
        } else {
            errorMessage = "Błąd przetworzenia odpowiedzi na przesłanie faktury do KSeF.";
        }

        // The error response uses the send-invoice error code, with the collected stage text as
        // its last argument.
        response = buildResponse(e, errorMessage,
                ServerError.errServer_SEND_INVOICE_EXCEPTION, message.toString());

        // Reference numbers are added only for stages that produced them. For example, a rejected
        // send keeps the session number but has no element number.
        if (!sessionToken.isEmpty()) {
            response.getContent().setReferenceNumber(sessionToken);
        }

        if (!invoiceReferenceNumber.isEmpty()) {
            response.getContent().setElementReferenceNumber(invoiceReferenceNumber);
        }

        /*Zapisanie bledu*/
        if (errorMessage.isEmpty()) {
            // An empty message here means the exception model was used, so its toString text is
            // logged in its place.
            errorMessage = resEx.getException().toString();
        }

        log(Level.WARNING, "Blad akceptacji faktury w serwisie KSeF", endpointName);
        log(Level.WARNING, errorMessage, endpointName);
    }

    /**
     * Builds the success response for an accepted online invoice from the accepted model. It then
     * adds the session reference number, the invoice's element reference number, the public
     * invoice link, the issuer link and the unconverted hash.
     */
    private void buildAcceptedResponse(String referenceNumber, InvoiceAcceptedModel acceptedModel) {
        String str = "";
        StringBuilder invoiceLink = new StringBuilder();

        log(Level.INFO, "Tworzenie odpowiedzi na przeslana fakture do serwisu KSeF", endpointName);

        KsefContentInvoiceAccepted content = new KsefContentInvoiceAccepted();
        content.setInvoiceAccepted(acceptedModel);

        log(Level.INFO, "Faktura zostala zaakceptowana w serwisie KSeF", endpointName);
        log(Level.INFO, acceptedModel.toString(), endpointName);

        response = buildResponse(content,
                ServerError.errServer_SEND_INVOICE_OK,
                "Faktura została zaakceptowana w serwisie KSeF");

        // The hash is made URL-safe the way Base64url does it: '+' becomes '-', '/' becomes '_'
        // and '=' padding is dropped, so ab+/cd== becomes ab-_cd.
        str = invoiceHash.replace('+', '-');
        str = str.replace('/', '_');
        str = str.replace("=", "");

        // The public URL, then /client-app/invoice/, then NIP, date and the URL-safe hash as path
        // segments, e.g. <publicUrl>/client-app/invoice/<nip>/<date>/ab-_cd.
        invoiceLink.append(getPublicUrl()).append("/client-app/invoice/").append(nip)
                .append("/").append(invoiceDate).append("/").append(str);

        response.getContent().setReferenceNumber(referenceNumber);
        response.getContent().setElementReferenceNumber(acceptedModel.getReferenceNumber());
        response.getContent().setInvoiceLink(invoiceLink.toString());
        // vendorLink is empty when the issuer link could not be built; the invoice is still
        // reported as accepted.
        response.getContent().setInvoiceVendorLink(vendorLink);
        response.getContent().setInvoiceHash(invoiceHash);

        // An issuer-link problem recorded during this request is added by passing the accepted
        // response back into buildResponse, with the pending text as its single message.
        if (CertificateUtils.hasText(pendingError)) {
            ArrayList<String> messages = new ArrayList<>(List.of(pendingError));
            response = buildResponse(response, "", "Błąd tworzenia linku wystawcy", messages);
        }
    }

    /**
     * Sleeps the calling thread for the given milliseconds; an interruption only logs a warning
     * and returns early.
     */
    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            log(Level.WARNING, "Błąd wstrzymania wątku wysyłania faktury.", endpointName);
        }
    }

    /**
     * Looks up the certificate for the request's authorization in the offline config, keyed by
     * CertificateUtils.toCertificateKey. It returns null when there is no config, when the map is
     * null or empty, or when the key has no entry. Offline, each of these cases sets an error
     * response; online, it only sets pendingError, so the send itself does not fail.
     */
    private CertificateModel findCertificate(RequestMessageAuthToken auth) {
        if (getOfflineConfig() == null) {
            if (isOffline()) {
                response = buildResponse(null,
                        "Brak wskazania użytej autoryzacji do połączenia z KSeF.",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Brak certyfikatu");
            } else {
                pendingError = "Brak wskazania użytej autoryzacji do połączenia z KSeF.";
            }
            return null;
        }
        Map<String, CertificateModel> certificates = getOfflineConfig().getCertificates();
        if (certificates == null || certificates.isEmpty()) {
            if (isOffline()) {
                response = buildResponse(null,
                        "Brak wskazanego certyfikatu niezbędnego do utworzenia wymaganego linku wystawcy dla faktury w trybie offline.",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Brak certyfikatu");
            } else {
                pendingError = "Brak wskazanego certyfikatu niezbędnego do utworzenia wymaganego linku wystawcy dla faktury w trybie online.";
            }
            return null;
        }

        String certificateKey = CertificateUtils.toCertificateKey(auth, true);

        CertificateModel certificate = certificates.get(certificateKey);
        if (certificate == null) {
            if (isOffline()) {
                response = buildResponse(null,
                        "Brak wskazanego certyfikatu offline niezbędnego do utworzenia wymaganego linku wystawcy dla faktury w trybie offline.",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Brak certyfikatu");
            } else {
                pendingError = "Brak wskazanego certyfikatu offline niezbędnego do utworzenia wymaganego linku wystawcy dla faktury w trybie online.";
            }
            return null;
        }

        return certificate;
    }

    /**
     * Builds the issuer link for an accepted online invoice, using invoiceHash made URL-safe as in
     * buildAcceptedResponse. It needs a found certificate with non-empty certificate text, key
     * text and password. The first missing part sets pendingError and logs, and every failure
     * returns an empty string, which the caller stores as vendorLink.
     */
    private String buildVendorLink() {
        StringBuilder str = new StringBuilder();
        String checkSum;

        str.append(invoiceHash.replace('+', '-'));
        // StringBuilder has no character replace, so each step rewrites the whole buffer with the
        // replaced string.
        str.replace(0, str.length(), str.toString().replace('/', '_'));
        str.replace(0, str.length(), str.toString().replace("=", ""));
        checkSum = str.toString();

        CertificateModel certificate = findCertificate(getAuthToken());

        if (certificate == null) {
            log(Level.WARNING, "Nie udało się wczytać certyfikatu offline potrzebnego do utworzenia linku wystawcy dla faktury w trybie online.", endpointName);
            return "";

        } else {

            if (certificate.getCrt() != null && (certificate.getCrt().getStr() != null && !certificate.getCrt().getStr().isEmpty())) {

                if (certificate.getKey() != null && (certificate.getKey().getStr() != null && !certificate.getKey().getStr().isEmpty())) {

                    if (certificate.getPass() != null && !certificate.getPass().isEmpty()) {

                        // The buffer is reused to hold the signed link; an empty result means
                        // buildIssuerLink failed and has already recorded pendingError.
                        str.replace(0, str.length(), buildIssuerLink(certificate, checkSum));
                        if (!CertificateUtils.hasText(str.toString())) {

                            log(Level.WARNING, "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie online.", endpointName);
                            return "";

                        } else {
                            return str.toString();
                        }

                    } else {
                        pendingError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
                        log(Level.WARNING, "Nie udało się wczytać hasła dla klucza do certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
                        return "";
                    }

                } else {
                    pendingError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
                    log(Level.WARNING, "Nie udało się wczytać danych klucza dla certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
                    return "";
                }

            } else {
                pendingError = "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.";
                log(Level.WARNING, "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
                return "";
            }
        }

    }

    /**
     * Offline counterpart of the online links. It serializes the invoice to XML, takes the hash
     * from EncryptionContext.computeHash over the UTF-8 bytes, and builds the invoice link and the
     * signed issuer link without a KSeF session. Every outcome sets response: success with both
     * links and the hash, or an offline send error.
     */
    private void generateOfflineLinks() {
        StringBuilder str = new StringBuilder();
        String checkSum;
        byte[] fakturaData;

        CertificateModel certificate = findCertificate(getAuthToken());

        // findCertificate has already set the offline error response here, so returning is enough.
        if (certificate == null) {
            log(Level.WARNING, "Nie udało się wczytać certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
            return;
        }

        // The certificate text, key text and password must all be non-empty. Each missing part
        // sets the same offline error response, and only the log line says which part was missing.
        if (certificate.getCrt() != null && (certificate.getCrt().getStr() != null && !certificate.getCrt().getStr().isEmpty())) {

            if (certificate.getKey() != null && (certificate.getKey().getStr() != null && !certificate.getKey().getStr().isEmpty())) {

                if (certificate.getPass() != null && !certificate.getPass().isEmpty()) {

                    InvoiceXmlBuilder faktura = new InvoiceXmlBuilder(request.getFaktura());
                    String fa = faktura.build();
                    fakturaData = fa.getBytes(StandardCharsets.UTF_8);

                    // The invoice hash is the SHA-256 digest of the XML bytes, as on the online path.
                    EncryptionContext ec = EncryptionContext.create();

                    String hash = ec.computeHash(fakturaData);
                    str.append(hash);
                    // Same URL-safe conversion as the online path; the unconverted hash is kept
                    // for the response.
                    str.replace(0, str.length(), str.toString().replace('+', '-'));
                    str.replace(0, str.length(), str.toString().replace('/', '_'));
                    str.replace(0, str.length(), str.toString().replace("=", ""));
                    checkSum = str.toString();

                    // The buffer now becomes the invoice link: API URL, /invoice/, NIP, date and
                    // checksum. The online link uses the public URL and /client-app/invoice/
                    // instead.
                    str.replace(0, str.length(), getApiUrl());
                    str.append("/invoice/").append(nip).append("/").append(invoiceDate)
                            .append("/").append(checkSum);

                    log(Level.INFO, "Link faktury offline: " + str, endpointName);

                    String issuerLink = buildIssuerLink(certificate, checkSum);
                    if (!CertificateUtils.hasText(issuerLink)) {

                        // If buildIssuerLink has already set an error response, that response is
                        // kept; the generic link error is used only when response is still null.
                        if (response == null) {
                            response = buildResponse(null, "Błąd tworzenia linku wystawcy",
                                    ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                                    "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline.");
                        }

                    } else {

                        // Success carries the invoice link, the signed issuer link and the
                        // unconverted hash.
                        response = buildResponse(null, ServerError.errServer_SEND_OFFLINE_INVOICE_OK,
                                "Utworzenie linków dla faktury w trybie offline.");

                        response.getContent().setInvoiceLink(str.toString());
                        response.getContent().setInvoiceVendorLink(issuerLink);
                        response.getContent().setInvoiceHash(hash);
                    }
                } else {
                    response = buildResponse(null,
                            "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.",
                            ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                            "Brak certyfikatu");
                    log(Level.WARNING, "Nie udało się wczytać hasła dla klucza do certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
                }

            } else {
                response = buildResponse(null,
                        "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Brak certyfikatu");
                log(Level.WARNING, "Nie udało się wczytać danych klucza dla certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
            }

        } else {
            response = buildResponse(null,
                    "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.",
                    ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                    "Brak certyfikatu");
            log(Level.WARNING, "Nie udało się wczytać danych certyfikatu offline potrzebnego do wysyłki faktury w trybie offline.", endpointName);
        }
    }

    /**
     * Loads the X.509 certificate and the password-protected private key, signs a path built from
     * the certificate identifier, NIP, serial number and checksum, and returns the signed issuer
     * link. Failure returns an empty string; online the reason goes to pendingError, offline it
     * becomes the error response.
     */
    private String buildIssuerLink(CertificateModel certificate, String checkSum) {
        StringBuilder signedPath = new StringBuilder();
        StringBuilder issuerLink = new StringBuilder();
        String signature;
        String nrSeryjny;
        PrivateKey key = null;
        X509Certificate cert = null;
        char[] pass;
        ECPrivateKeyParameters keyParameters;
        CertificateIdentifier subject;
        String identifier;

        try {

            pass = certificate.getPass().toCharArray();

            cert = CertificateUtils.loadCertificate(certificate.getCrt().getStr());
            key = CertificateUtils.loadPrivateKey(certificate.getKey().getStr(), pass);
            // A null certificate or key is handled like the exception cases: online only records
            // pendingError, offline sets an error response.
            if (cert == null || key == null) {
                if (!isOffline()) {
                    pendingError = "Wystąpił błąd ładowania certyfikatu w trakcie tworzenia linków dla faktury w trybie offline.";
                    return "";
                }

                response = buildResponse(null,
                        "Błąd wczytania certyfikatu",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Wystąpił błąd ładowania certyfikatu w trakcie tworzenia linków dla faktury w trybie offline.");

                return "";
            }

            // The loaded private key is converted to the parameter form that EcSigner.sign takes.
            keyParameters = EcSigner.toKeyParameters(key);

            subject = CertificateUtils.getIdentifier(cert);

            nrSeryjny = CertificateUtils.getSerialNumber(cert);

            // Falls back to the seller's NIP when the certificate carries no identifier
            identifier = subject.getIdentifier();
            if (!subject.hasIdentifier()) {
                identifier = nip;
            }

            signedPath.append(getApiUrl().replaceAll("https://", ""));
            signedPath.append("/certificate/Nip/").append(identifier).append("/").append(nip)
                    .append("/").append(nrSeryjny).append("/").append(checkSum);

            signature = EcSigner.sign(signedPath.toString(), keyParameters);

            issuerLink.append(getApiUrl()).append("/certificate/Nip/").append(identifier)
                    .append("/").append(nip).append("/").append(nrSeryjny)
                    .append("/").append(checkSum).append('/').append(signature);
            log(Level.INFO, "Link wystawcy offline: " + issuerLink, endpointName);

            return issuerLink.toString();

        } catch (CertificateException | InvalidNameException ex) {

            // Certificate and name errors get the same handling as any other exception below: the
            // stack trace is logged, and the message with the exception text appended goes to
            // pendingError online or to the response offline.
            log(Level.WARNING, CommonUtils.stackTrace(ex), endpointName);

            if (!isOffline()) {
                pendingError = "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + ex.getMessage();
            } else {
                response = buildResponse(null,
                        "Błąd tworzenia linku wystawcy",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + ex.getMessage());
            }

            return "";

        } catch (Exception ex) {

            log(Level.WARNING, CommonUtils.stackTrace(ex), endpointName);

            if (!isOffline()) {
                pendingError = "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + ex.getMessage();
            } else {
                response = buildResponse(null,
                        "Błąd tworzenia linku wystawcy",
                        ServerError.errServer_SEND_OFFLINE_INVOICE_EXCEPTION,
                        "Wystąpił błąd w trakcie tworzenia linku wystawcy dla faktury w trybie offline. " + ex.getMessage());
            }

            return "";
        }
    }

}

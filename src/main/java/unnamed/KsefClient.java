/*
 * Client of the e-invoice API for the online send: fetches the public key certificates, opens an
 * online session, sends an invoice and closes the session. Every call carries the access token and
 * the server id and goes to the base URL.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;

public class KsefClient {

    private String accessToken = "";
    private String baseUrl = "";
    private String serverId = "";
    private PublicKeyCertificate[] publicKeys = new PublicKeyCertificate[0];

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    private <T extends KsefRequest> T prepare(T request) {
        request.setEndpointUrl(baseUrl);
        request.setServerId(serverId);
        return request;
    }

    /**
     * Reads the API's public key certificates; on failure none are kept, so certificateFor gives
     * null. sessionRef only names the session in the log.
     */
    public KsefClient fetchPublicKeys(String sessionRef) {
        KsefRequest request = prepare(new KsefRequest());
        request.setOperation(SessionOperation.Security_Public_Key_Certificates);
        request.setUrl(request.getOperation().getUrlTemplate());
        request.log(Level.INFO, "Pobranie kluczy publicznych KSeF " + sessionRef, "KsefClient");
        String result = request.sendRequest(null, null, KsefErrorCode.errPcKSeF_PUBLIC_KEYS_ERROR);
        publicKeys = new PublicKeyCertificate[0];
        if (request.getResponseCode() == KsefHttpStatus.rscPcKSeF_HTTP_OK.getCode()) {
            try {
                publicKeys = JsonUtil.fromJson(PublicKeyCertificate[].class, result, ArrayList.class, new JsonTypeAdapter().nullSafe());
            } catch (RuntimeException ex) {
                request.reportError("Błędna lista kluczy publicznych KSeF.", ex, KsefErrorCode.errPcKSeF_PUBLIC_KEYS_ERROR);
            }
        } else if (request.getResponseCode() != 0) {
            request.handleErrorResponse(result);
        }
        return this;
    }

    /** The first fetched certificate with the given usage, or null. */
    public PublicKeyCertificate certificateFor(EPublicKeyUsage usage) {
        for (PublicKeyCertificate c : publicKeys) {
            if (c != null && c.getUsage() != null && c.getUsage().contains(usage)) {
                return c;
            }
        }
        return null;
    }

    public OpenSessionResponse openSession(InvoiceSessionOnlineReq req) {
        OpenSessionResponse res = prepare(new OpenSessionResponse(accessToken));
        res.open(req);
        return res;
    }

    public KsefSendInvoiceRequest sendInvoice(Faktura faktura, String sessionReference, EncryptionContext ec) {
        KsefSendInvoiceRequest res = prepare(new KsefSendInvoiceRequest(accessToken));
        res.setSessionReference(sessionReference);
        res.setInvoice(faktura);
        res.setEncryptor(ec);
        res.send();
        return res;
    }

    public CloseSessionResponse closeSession(String sessionReference) {
        CloseSessionResponse res = prepare(new CloseSessionResponse(accessToken));
        res.close(sessionReference);
        return res;
    }
}

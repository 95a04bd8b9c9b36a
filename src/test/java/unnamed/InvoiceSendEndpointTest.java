/*
 * Exercises online sending against an in-process test API server. start points the config's public
 * and API URLs at it, initialises ServiceManager and serves the send endpoint on a local
 * HttpServer. Tests post the bundled sample invoice and compare the response with the XML the API
 * server received, cover a rejection and a missing invoice, and drive KsefClient directly through
 * opening, sending, resending and closing a session. The static state is shared by all tests, so a
 * test that changes the API server's behaviour must restore it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apistub.KsefApiStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import pl.com.galnolix.pcksef.server.ServerConfig;
import pl.com.galnolix.pcksef.server.ServiceManager;
import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageSendInvoice;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.EPublicKeyUsage;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSessionOnlineReq;

/** The send-invoice endpoint over HTTP against the e-invoice API stand-in. */
class InvoiceSendEndpointTest {

    static KsefApiStub stub;
    static HttpServer server;
    static String invoice;

    @BeforeAll
    static void start() throws Exception {
        stub = new KsefApiStub(0);
        ServerConfig c = new ServerConfig();
        c.setAddress("127.0.0.1");
        c.setPort(0);
        c.setApiKey("test-token");
        c.setKsefPublicUrl(stub.url());
        c.setKsefApiUrl(stub.url());
        ServiceManager.initialize(c, null, null, null, null, LogManager.getLogger());
        // Port 0 lets HttpServer bind a free port; post reads the actual port back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/invoice/send", new InvoiceSendEndpoint());
        server.start();
        invoice = new String(InvoiceSendEndpointTest.class.getResourceAsStream("/invoice-send.json").readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        stub.stop();
    }

    static JsonObject post(String body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/invoice/send"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return JsonParser.parseString(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject();
    }

    @Test
    void acceptedInvoiceGetsReferenceNumbersLinkAndHash() throws Exception {
        // Taking the count first makes index before the XML sent by this post, even when other
        // tests have already sent invoices to the shared server.
        int before = stub.invoices().size();
        JsonObject res = post(invoice);
        assertEquals("SEND_INVOICE_OK", res.get("code").getAsString());
        String xml = stub.invoices().get(before);
        // Splitting on the FaWiersz tag gives one more piece than occurrences, so length 3 means
        // exactly two invoice lines.
        assertTrue(xml.contains("<P_2>FV/1/2026</P_2>") && xml.split("<FaWiersz>").length == 3, xml);
        // The expected hash is computed from the exact XML the API received; the link repeats it
        // in URL-safe Base64 without padding after the seller identifier and the issue date.
        String hash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(xml.getBytes(StandardCharsets.UTF_8)));
        JsonObject content = res.getAsJsonObject("content");
        assertEquals(hash, content.get("invoiceHash").getAsString());
        assertEquals(stub.url() + "/client-app/invoice/1111111111/15-01-2026/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(Base64.getDecoder().decode(hash)),
                content.get("invoiceLink").getAsString());
        String session = content.get("referenceNumber").getAsString();
        // The element reference number must start with the session number followed by -EE-, tying
        // the invoice to the session it was sent in.
        assertTrue(content.get("elementReferenceNumber").getAsString().startsWith(session + "-EE-"));
    }

    @Test
    void rejectedInvoiceReportsApiErrorWithSessionNumber() throws Exception {
        // Makes the API reject invoices with this message; the finally block resets it to null so
        // later tests on the shared server see accepted sends again.
        stub.rejectInvoices("Nieprawidłowy NIP nabywcy");
        try {
            JsonObject res = post(invoice);
            assertEquals("SEND_INVOICE_EXCEPTION", res.get("code").getAsString());
            assertTrue(res.getAsJsonObject("exception").toString().contains("Nieprawidłowy NIP nabywcy"));
            JsonObject content = res.getAsJsonObject("content");
            // The session was opened before the rejection, so its number is still returned while
            // no element number exists.
            assertTrue(content.has("referenceNumber"));
            assertFalse(content.has("elementReferenceNumber"));
        } finally {
            stub.rejectInvoices(null);
        }
    }

    static Faktura faktura(String body) {
        // Parses a request body into RequestMessageSendInvoice, with ListElementAdapter handling
        // ArrayList fields, and returns its Faktura; InvoiceOfflineTest uses it too to rebuild the
        // invoice XML.
        return JsonUtil.fromJson(RequestMessageSendInvoice.class, body, ArrayList.class, new ListElementAdapter()).getFaktura();
    }

    @Test
    void reusedSendRequestSendsTheNewInvoice() throws Exception {
        KsefClient client = new KsefClient();
        client.setAccessToken("test-token");
        client.setBaseUrl(stub.url());
        EncryptionContext ec = EncryptionContext.create();
        // The encryption context is initialised from the API's symmetric-key certificate before
        // opening, because the open request carries the encrypted key and IV it produces.
        ec.init(client.fetchPublicKeys("test").certificateFor(EPublicKeyUsage.Symmetric_Key_Encryption));
        InvoiceSessionOnlineReq open = new InvoiceSessionOnlineReq();
        open.getEncryption().setEncryptedSymmetricKey(ec.getEncryptedSymmetricKey());
        open.getEncryption().setInitializationVector(ec.getInitializationVector());
        String session = client.openSession(open).getContent().getReferenceNumber();
        KsefSendInvoiceRequest req = client.sendInvoice(faktura(invoice), session, ec);
        // sendInvoice returns the request object; replacing its invoice and sending again must
        // send the renumbered invoice, which the last XML received by the API confirms.
        req.setInvoice(faktura(invoice.replace("FV/1/2026", "FV/2/2026")));
        req.send();
        // The resend is expected to be accepted with HTTP 202.
        assertEquals(202, req.getStatusCode());
        assertTrue(stub.invoices().get(stub.invoices().size() - 1).contains("<P_2>FV/2/2026</P_2>"));
        // The session is closed so it is not left open on the shared API server.
        client.closeSession(session);
    }

    @Test
    void missingInvoiceIsInvoiceEmpty() throws Exception {
        // A body with only an empty authToken and no invoice must be answered with INVOICE_EMPTY.
        assertEquals("INVOICE_EMPTY", post("{\"authToken\": {}}").get("code").getAsString());
    }
}

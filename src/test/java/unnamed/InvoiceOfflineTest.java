/*
 * Tests the offline send path end to end. start builds an EC certificate and a password-encrypted
 * private key at run time, stores them in a JSON certificate file under two context keys with
 * different passwords, points the server config at that file, and serves the send endpoint on a
 * local HttpServer. Each test posts the bundled sample invoice, switched to offline mode and with
 * its context value replaced, then checks either the returned hash and links or the reported
 * error.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import pl.com.galnolix.pcksef.server.ServerConfig;
import pl.com.galnolix.pcksef.server.ServiceManager;

/** Offline send: invoice link and signed issuer link from a runtime-made EC P-256 certificate. */
class InvoiceOfflineTest {

    static final String API = "https://qr-test.example";
    static X509Certificate cert;
    static HttpServer server;
    static String invoice;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        // The certificate is self-signed: issuer and subject are the same name and it is signed
        // with the private half of the key it carries, valid from now for one day (86400000 ms).
        // Its serial 0x1F20A5D3 reappears in hex in the signed link.
        cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Firma,2.5.4.97=VATPL-3333333333"), BigInteger.valueOf(0x1F20A5D3L), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=Firma,2.5.4.97=VATPL-3333333333"),
                kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
        Map<String, String> crt = Map.of("str", pem(cert));
        // The private key is written as PKCS#8 PEM encrypted with AES-256-CBC, so the server can
        // use it only after decrypting it with the password stored next to it.
        Map<String, String> key = Map.of("str", pem(new JcaPKCS8Generator(kp.getPrivate(),
                new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider()).setPassword("tajne".toCharArray()).build())));
        Path file = dir.resolve("offline.json");
        // Both entries hold the same certificate and key, but only the first carries the password
        // the key was encrypted with, so the 4444444444 entry fails while the key is decrypted.
        Files.writeString(file, JsonUtil.toJson(Map.of("certificates", Map.of(
                "Nip:1111111111", Map.of("crt", crt, "key", key, "pass", "tajne"),
                "Nip:4444444444", Map.of("crt", crt, "key", key, "pass", "zle")))));

        ServerConfig c = new ServerConfig();
        c.setAddress("127.0.0.1");
        c.setKsefApiUrl(API);
        c.setCertDirFile(file.toString());
        // Only the address, API URL and certificate file are configured; this test passes none of
        // the other initialize arguments.
        ServiceManager.initialize(c, null, null, null, null, LogManager.getLogger());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/invoice/send", new InvoiceSendEndpoint());
        server.start();
        // The bundled online sample becomes an offline one by replacing its quoted online value.
        invoice = new String(InvoiceOfflineTest.class.getResourceAsStream("/invoice-send.json").readAllBytes(),
                StandardCharsets.UTF_8).replace("\"online\"", "\"offline\"");
    }

    static String pem(Object o) throws Exception {
        StringWriter w = new StringWriter();
        try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
            pw.writeObject(o);
        }
        return w.toString();
    }

    static JsonObject post(String context) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/invoice/send"))
                .POST(HttpRequest.BodyPublishers.ofString(invoice.replace("\"contextIdentifierValue\": \"1111111111\"",
                        "\"contextIdentifierValue\": \"" + context + "\""))).build();
        return JsonParser.parseString(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void offlineInvoiceGetsInvoiceLinkAndVerifiableIssuerLink() throws Exception {
        JsonObject res = post("1111111111");
        assertEquals("SEND_OFFLINE_INVOICE_OK", res.get("code").getAsString(), res.toString());
        JsonObject content = res.getAsJsonObject("content");
        // the hash is the SHA-256 digest of the invoice XML
        String xml = new InvoiceXmlBuilder(InvoiceSendEndpointTest.faktura(invoice)).build();
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(
                xml.getBytes(StandardCharsets.UTF_8))), content.get("invoiceHash").getAsString());
        // The link carries the same digest re-encoded as URL-safe Base64 without padding, so + and
        // / become - and _ and trailing = signs are dropped.
        String hash = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(Base64.getDecoder().decode(content.get("invoiceHash").getAsString()));
        // Expected form: API base, invoice, the seller identifier, the issue date as
        // day-month-year, then the URL-safe hash.
        assertEquals(API + "/invoice/1111111111/15-01-2026/" + hash, content.get("invoiceLink").getAsString());
        // The signed text has no scheme: host, certificate, Nip, the 3333333333 that appears only
        // in the certificate subject, the context value 1111111111, the serial in upper-case hex,
        // then the hash.
        String signed = "qr-test.example/certificate/Nip/3333333333/1111111111/1F20A5D3/" + hash;
        String link = content.get("invoiceVendorLink").getAsString();
        assertTrue(link.startsWith("https://" + signed + "/"), link);
        // P1363 format expects a raw r and s signature, 64 bytes for P-256, rather than DER; the
        // link's last segment must decode from URL-safe Base64 to a signature that verifies
        // against the certificate key over the UTF-8 signed text.
        Signature v = Signature.getInstance("SHA256withECDSAinP1363Format");
        v.initVerify(cert.getPublicKey());
        v.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(v.verify(Base64.getUrlDecoder().decode(link.substring(link.lastIndexOf('/') + 1))));
    }

    @Test
    void noCertificateForTheAuthorisation() throws Exception {
        // 5555555555 has no certificate entry, so the endpoint must answer with the exception code
        // and a missing offline certificate message.
        JsonObject res = post("5555555555");
        assertEquals("SEND_OFFLINE_INVOICE_EXCEPTION", res.get("code").getAsString());
        assertTrue(res.get("messages").toString().contains("Brak wskazanego certyfikatu offline"), res.toString());
    }

    @Test
    void wrongKeyPassword() throws Exception {
        // The entry exists but its password cannot decrypt the key, so the failure must surface
        // while the issuer link is being built.
        JsonObject res = post("4444444444");
        assertEquals("SEND_OFFLINE_INVOICE_EXCEPTION", res.get("code").getAsString());
        assertTrue(res.get("message").getAsString().startsWith("Wystąpił błąd w trakcie tworzenia linku wystawcy"), res.toString());
    }
}

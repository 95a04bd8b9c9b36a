/*
 * STAND-IN for the national e-invoice API server (its online-session invoice sending), for the
 * tests and for local runs; not part of the product. At start it makes an RSA key pair and a
 * self-signed certificate, published as the public key certificate for symmetric key encryption.
 * Opening an online session decrypts the sent AES key (201), an invoice is accepted (202) only when
 * the decrypted content matches the declared hashes and sizes, and its XML is kept; closing answers
 * 204. A missing token, an unknown session and a hash mismatch get the API's error JSON.
 * Run: java -cp <test-classes:classes:deps> apistub.KsefApiStub [port]
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class KsefApiStub {

    private static final String BASE = "/api/v2";
    private final HttpServer server;
    private final KeyPair keys;
    private final String certificate;
    /** Session reference number -> {AES key, IV}. */
    private final Map<String, byte[][]> sessions = new ConcurrentHashMap<>();
    private final List<String> invoices = new CopyOnWriteArrayList<>();
    private volatile String rejectWith;

    public KsefApiStub(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        X500Name name = new X500Name("CN=KSeF API stub");
        Instant now = Instant.now();
        certificate = Base64.getEncoder().encodeToString(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(1, ChronoUnit.DAYS)),
                Date.from(now.plus(365, ChronoUnit.DAYS)), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Decrypted XML of every accepted invoice, in order. */
    public List<String> invoices() {
        return invoices;
    }

    /** Makes the stub reject every following invoice with this validation error (null: accept again). */
    public void rejectInvoices(String description) {
        rejectWith = description;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/security/public-key-certificates") && ex.getRequestMethod().equals("GET")) {
                JsonObject cert = new JsonObject();
                cert.addProperty("certificate", certificate);
                cert.addProperty("validFrom", Instant.now().minus(1, ChronoUnit.DAYS).toString());
                cert.addProperty("validTo", Instant.now().plus(365, ChronoUnit.DAYS).toString());
                JsonArray usage = new JsonArray();
                usage.add("SymmetricKeyEncryption");
                cert.add("usage", usage);
                JsonArray all = new JsonArray();
                all.add(cert);
                send(ex, 200, all.toString());
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-blank Bearer value is accepted here, whatever it contains; the real API
            // accepts only tokens it has issued.
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(ex, 401, error(21301, "Brak autoryzacji", "Brak tokenu dostępowego"));
                return;
            }
            String[] parts = path.split("/");
            if (path.equals("/sessions/online")) {
                openSession(ex, JsonParser.parseString(body).getAsJsonObject());
            } else if (parts.length == 5 && path.startsWith("/sessions/online/") && !sessions.containsKey(parts[3])) {
                send(ex, 400, error(21170, "Sesja nie istnieje", "Nie znaleziono sesji " + parts[3]));
            } else if (parts.length == 5 && parts[4].equals("invoices")) {
                sendInvoice(ex, parts[3], JsonParser.parseString(body).getAsJsonObject());
            } else if (parts.length == 5 && parts[4].equals("close")) {
                sessions.remove(parts[3]);
                ex.sendResponseHeaders(204, -1);
            } else {
                send(ex, 404, error(404, "Nieznana operacja", path));
            }
        } catch (Exception e) {
            try {
                send(ex, 400, error(21405, "Błąd walidacji danych wejściowych", e.toString()));
            } catch (Exception ignored) {
                // the caller has gone away
            }
        }
    }

    private void openSession(HttpExchange ex, JsonObject req) throws Exception {
        JsonObject enc = req.getAsJsonObject("encryption");
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(enc.get("encryptedSymmetricKey").getAsString()));
        byte[] iv = Base64.getDecoder().decode(enc.get("initializationVector").getAsString());
        String ref = "20260101-SO-" + UUID.randomUUID().toString().substring(0, 13).toUpperCase();
        sessions.put(ref, new byte[][] {key, iv});
        JsonObject res = new JsonObject();
        res.addProperty("referenceNumber", ref);
        res.addProperty("validUntil", Instant.now().plus(12, ChronoUnit.HOURS).toString());
        send(ex, 201, res.toString());
    }

    private void sendInvoice(HttpExchange ex, String ref, JsonObject req) throws Exception {
        byte[] encrypted = Base64.getDecoder().decode(req.get("encryptedInvoiceContent").getAsString());
        byte[] plain = null;
        if (sha256(encrypted).equals(req.get("encryptedInvoiceHash").getAsString())
                && encrypted.length == req.get("encryptedInvoiceSize").getAsLong()) {
            try {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessions.get(ref)[0], "AES"),
                        new IvParameterSpec(sessions.get(ref)[1]));
                plain = aes.doFinal(encrypted);
            } catch (Exception e) {
                plain = null;
            }
        }
        // Only decryption, hashes and sizes are checked, and the XML is kept as sent; the real
        // service also validates the invoice against its schema, which this stub imitates only
        // after rejectInvoices has set a message.
        if (plain == null || !sha256(plain).equals(req.get("invoiceHash").getAsString())
                || plain.length != req.get("invoiceSize").getAsLong()) {
            send(ex, 400, error(21405, "Błąd walidacji danych wejściowych", "Skrót lub rozmiar faktury nie zgadza się z treścią"));
            return;
        }
        if (rejectWith != null) {
            send(ex, 400, error(21405, "Błąd walidacji danych wejściowych", rejectWith));
            return;
        }
        invoices.add(new String(plain, StandardCharsets.UTF_8));
        JsonObject res = new JsonObject();
        res.addProperty("referenceNumber", ref + "-EE-" + invoices.size());
        send(ex, 202, res.toString());
    }

    private static String sha256(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static String error(int code, String description, String detail) {
        JsonObject d = new JsonObject();
        d.addProperty("exceptionCode", code);
        d.addProperty("exceptionDescription", description);
        JsonArray details = new JsonArray();
        details.add(detail);
        d.add("details", details);
        JsonArray list = new JsonArray();
        list.add(d);
        JsonObject e = new JsonObject();
        e.add("exceptionDetailList", list);
        e.addProperty("referenceNumber", UUID.randomUUID().toString());
        e.addProperty("serviceCode", "ksef-api-stub");
        e.addProperty("timestamp", Instant.now().toString());
        JsonObject root = new JsonObject();
        root.add("exception", e);
        return root.toString();
    }

    private static void send(HttpExchange ex, int status, String json) throws java.io.IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        KsefApiStub stub = new KsefApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("KSeF API stub: " + stub.url());
    }
}

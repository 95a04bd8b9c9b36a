/*
 * Offline certificates read from a UTF-8 JSON file:
 * {"certificates": {"Nip:1111111111": {"crt": {"str": "<PEM>"}, "key": {"str": "<PEM>"}, "pass": "<password>"}}}
 * keyed as CertificateUtils.toCertificateKey(auth, true) builds it from the request's context identifier.
 */
package pl.com.galnolix.pcksef.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class OfflineConfig {

    private Map<String, CertificateModel> certificates;

    /** Reads the file; a null or blank path gives null (no offline config). */
    public static OfflineConfig load(String path) throws IOException {
        if (!CertificateUtils.hasText(path)) {
            return null;
        }
        try {
            return new Gson().fromJson(Files.readString(Path.of(path), StandardCharsets.UTF_8), OfflineConfig.class);
        } catch (JsonParseException ex) {
            throw new IOException("Niepoprawny plik certyfikatów offline: " + path, ex);
        }
    }

    public Map<String, CertificateModel> getCertificates() {
        return certificates;
    }
}

/*
 * Encryption data of one online session: a random AES-256 key and 16-byte IV, and the key
 * encrypted with RSA-OAEP (SHA-256) under the API's public key certificate. Invoices are encrypted
 * with AES-256-CBC and PKCS#7 padding; hashes are SHA-256 in Base64.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import pl.com.galnolix.pcksef.shared.ksef.model.context.session.PublicKeyCertificate;

public class EncryptionContext {

    private final byte[] key = new byte[32];
    private final byte[] iv = new byte[16];
    private String encryptedSymmetricKey;
    private boolean initialized;

    private EncryptionContext() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
    }

    public static EncryptionContext create() {
        return new EncryptionContext();
    }

    /** Encrypts the key with the certificate's RSA key; a missing or unusable certificate leaves the context uninitialized. */
    public void init(PublicKeyCertificate certificate) {
        initialized = false;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificate.getCertificate())));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey(), new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            encryptedSymmetricKey = toBase64(rsa.doFinal(key));
            initialized = true;
        } catch (Exception ex) {
            LogManager.getLogger().log(Level.WARNING, "Błąd szyfrowania klucza symetrycznego: " + ex, ex);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getEncryptedSymmetricKey() {
        return encryptedSymmetricKey;
    }

    public String getInitializationVector() {
        return toBase64(iv);
    }

    public String computeHash(byte[] data) {
        try {
            return toBase64(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** AES-256-CBC encryption of data; null on failure. */
    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return aes.doFinal(data);
        } catch (Exception ex) {
            LogManager.getLogger().log(Level.WARNING, "Błąd szyfrowania faktury: " + ex, ex);
            return null;
        }
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}

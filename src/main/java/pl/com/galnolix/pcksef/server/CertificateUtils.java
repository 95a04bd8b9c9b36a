/*
 * Certificate helpers for the offline issuer link: the lookup key of an authorisation, the
 * X.509 certificate and encrypted PKCS#8 key from PEM text, and the subject identifier and
 * serial number the link carries.
 */
package pl.com.galnolix.pcksef.server;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;

public class CertificateUtils {

    private static final String ORGANIZATION_IDENTIFIER = "2.5.4.97";
    private static final String NIP_PREFIX = "VATPL-";

    public static boolean hasText(String text) {
        return text != null && !text.isBlank();
    }

    /**
     * Key of the authorisation's offline certificate in OfflineConfig: the context identifier
     * value, prefixed with its type and a colon when withType (e.g. Nip:1111111111).
     */
    public static String toCertificateKey(RequestMessageAuthToken auth, boolean withType) {
        String value = auth.getContextIdentifierValue() == null ? "" : auth.getContextIdentifierValue().trim();
        return withType && hasText(auth.getContextIdentifierType())
                ? auth.getContextIdentifierType().trim() + ":" + value : value;
    }

    /** X.509 certificate from PEM text. */
    public static X509Certificate loadCertificate(String pem) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Private key from an "ENCRYPTED PRIVATE KEY" PEM block (PKCS#8, e.g. openssl genpkey -aes256);
     * null when the text holds no such block. A wrong password throws.
     */
    public static PrivateKey loadPrivateKey(String pem, char[] password) throws Exception {
        Object obj;
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            obj = parser.readObject();
        }
        if (!(obj instanceof PKCS8EncryptedPrivateKeyInfo info)) {
            return null;
        }
        BouncyCastleProvider bc = new BouncyCastleProvider();
        return new JcaPEMKeyConverter().setProvider(bc).getPrivateKey(info.decryptPrivateKeyInfo(
                new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(bc).build(password)));
    }

    /** NIP from the subject's organizationIdentifier (VATPL-<nip>), empty when absent. */
    public static CertificateIdentifier getIdentifier(X509Certificate cert) throws InvalidNameException {
        String name = cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
                Map.of(ORGANIZATION_IDENTIFIER, "organizationIdentifier"));
        for (Rdn rdn : new LdapName(name).getRdns()) {
            if (rdn.getType().equalsIgnoreCase("organizationIdentifier")
                    && rdn.getValue().toString().startsWith(NIP_PREFIX)) {
                return new CertificateIdentifier(rdn.getValue().toString().substring(NIP_PREFIX.length()));
            }
        }
        return new CertificateIdentifier("");
    }

    /** Serial number as upper-case hex of even length, e.g. 01F20A5D352AE590. */
    public static String getSerialNumber(X509Certificate cert) {
        String hex = cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}
